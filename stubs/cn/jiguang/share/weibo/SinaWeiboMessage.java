// Stand-in for the JShare SDK's SinaWeiboMessage platform (not served by any registry): only its name.
package cn.jiguang.share.weibo;

public class SinaWeiboMessage {
    public static final String Name = "SinaWeiboMessage";
}
