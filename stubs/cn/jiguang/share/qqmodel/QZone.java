// Stand-in for the JShare SDK's QZone platform (not served by any registry): only its name.
package cn.jiguang.share.qqmodel;

public class QZone {
    public static final String Name = "QZone";
}
