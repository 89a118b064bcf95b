// Stand-in for the JShare SDK's Platform (not served by any registry): a share target, known by
// its name (Wechat.Name, QQ.Name ...).
package cn.jiguang.share.android.api;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
