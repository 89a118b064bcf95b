package com.telvator.yixingqd.model.bean;

import java.util.List;

/**
 * Reply of parkpayment.do?action=shouyepic: the home banner pictures.
 */
public class BannerBean {

    private List<PicInfoBean> picInfos;

    public List<PicInfoBean> getPicInfos() {
        return picInfos;
    }

    /**
     * One banner: the picture address and the page a tap opens.
     */
    public static class PicInfoBean {
        private String picPath;
        private String picLink;

        public String getPicPath() {
            return picPath;
        }

        public String getPicLink() {
            return picLink;
        }
    }
}
