// Stand-in for the JShare SDK's WechatFavorite platform (not served by any registry): only its name.
package cn.jiguang.share.wechat;

public class WechatFavorite {
    public static final String Name = "WechatFavorite";
}
