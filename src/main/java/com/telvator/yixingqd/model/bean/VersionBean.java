/*
 * Holds a version-check response: a return_code string and a nested ReturnMsgBean with the version
 * number, name, description, md5 and url. The isForce flag sits beside them but is not derived
 * from either field here; it changes only through setForce. All members are plain getters and
 * setters.
 */
package com.telvator.yixingqd.model.bean;

public class VersionBean {

    private String return_code;
    private ReturnMsgBean return_msg;

    /**
     * 是否是强制更新
     */
    private boolean isForce;

    /**
     * The boolean uses the is/set naming pair, so bean tools see a property called force rather
     * than isForce.
     */
    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public String getReturn_code() {
        return return_code;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    public ReturnMsgBean getReturn_msg() {
        return return_msg;
    }

    public void setReturn_msg(ReturnMsgBean return_msg) {
        this.return_msg = return_msg;
    }

    /**
     * Declared static so it can be created without an enclosing VersionBean instance, which a
     * reflective parser needs when it fills return_msg.
     */
    public static class ReturnMsgBean {

        private int version;
        private String description;
        private String versionName;
        private String md5;
        private String url;

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
