// Stand-in for the JShare SDK's JShareInterface (not served by any registry). Sharing needs the
// share apps (WeChat, QQ, Weibo), which are not installed here: a share answers, as on a phone
// without the client, with PlatActionListener.onError and JShare's code 40009 (client not
// installed), posted on the main thread. Nothing is ever shared.
package cn.jiguang.share.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;
import cn.jiguang.share.weibo.SinaWeiboMessage;

public class JShareInterface {
    /** JShare's error code for "the client app is not installed". */
    public static final int ERROR_CLIENT_NOT_INSTALLED = 40009;
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        if (debug) {
            Log.d("JShare", "init " + context.getPackageName());
        }
    }

    /** The platforms configured for the app. */
    public static List<String> getPlatformList() {
        return Arrays.asList(Wechat.Name, WechatMoments.Name, WechatFavorite.Name, SinaWeibo.Name,
                SinaWeiboMessage.Name, QQ.Name, QZone.Name);
    }

    public static void share(String platformName, ShareParams params, final PlatActionListener listener) {
        if (listener == null) {
            return;
        }
        final Platform platform = new Platform(platformName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, Platform.ACTION_SHARE, ERROR_CLIENT_NOT_INSTALLED,
                        new IllegalStateException(platform.getName() + " client is not installed"));
            }
        });
    }
}
