// Stand-in for the JPush Android SDK's JPushInterface (not served by any registry). There is no
// push server here: the alias is kept on the device, and every alias call answers as the SDK does,
// asynchronously, with the broadcast "cn.jpush.android.intent.RECEIVE_MESSAGE" (category = the
// app's package) that the app's JPushMessageReceiver turns into onAliasOperatorResult. The result
// code of those answers is aliasResultCode (0 = success; a run may set e.g. 6002 or 6014).
// openNotification stands for the user's tap on a pushed notification: the SDK's broadcast
// ACTION_NOTIFICATION_OPENED with the push's message id and its extras (a JSON object).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.EXTRA_MESSAGE";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    private static final String PREFS = "jpush_alias";

    /** Result code of the next alias answers; 0 is success. */
    public static volatile int aliasResultCode = 0;
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        if (debug) {
            Log.d("JPush", "init " + context.getPackageName());
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        if (aliasResultCode == 0) {
            prefs(context).edit().putString("alias", alias).apply();
        }
        answer(context, sequence, alias);
    }

    public static void getAlias(Context context, int sequence) {
        answer(context, sequence, prefs(context).getString("alias", null));
    }

    public static void deleteAlias(Context context, int sequence) {
        if (aliasResultCode == 0) {
            prefs(context).edit().remove("alias").apply();
        }
        answer(context, sequence, null);
    }

    public static void openNotification(Context context, String msgId, String extras) {
        Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MSG_ID, msgId);
        intent.putExtra(EXTRA_EXTRA, extras);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void answer(final Context context, int sequence, String alias) {
        int code = aliasResultCode;
        final Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, new JPushMessage(code == 0 ? alias : null, sequence, code));
        // Sent after the caller's current step, as the SDK's answer comes back from its server:
        // a receiver registered right after the call still gets it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
