// Stand-in for the JShare SDK's SinaWeibo platform (not served by any registry): only its name.
package cn.jiguang.share.weibo;

public class SinaWeibo {
    public static final String Name = "SinaWeibo";
}
