// Stand-in for the JShare SDK's Wechat platform (not served by any registry): only its name.
package cn.jiguang.share.wechat;

public class Wechat {
    public static final String Name = "Wechat";
}
