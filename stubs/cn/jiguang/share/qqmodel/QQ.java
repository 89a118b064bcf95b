// Stand-in for the JShare SDK's QQ platform (not served by any registry): only its name.
package cn.jiguang.share.qqmodel;

public class QQ {
    public static final String Name = "QQ";
}
