/*
 * Sends a signed "versionupgrade" request and compares the server's numeric version with the
 * installed versionCode. A higher server version opens an update dialog, whose confirm button
 * passes the download URL and MD5 to ApkDownloader. Every other outcome goes to notHaveUpdate,
 * including a failed request, an unusable answer or an unreadable package. notHaveUpdate only
 * speaks when the user started the check. Both callbacks return early once the activity is
 * finishing, so a closing screen gets no dialog or toast.
 */
package com.telvator.yixingqd.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.VersionBean;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;

import java.util.HashMap;

/**
 * 检查更新：向服务器查询最新版本，有新版本时弹框提示，确定后由 ApkDownloader 下载安装
 */
public class VersionChecker {

    /**
     * @param activity the screen that shows the dialog; ApkDownloader asks it for the storage
     *                 permission, so the grant comes back to its onRequestPermissionsResult
     * @param userRequested true when the user asked: shows the loading dialog and the "already
     *                 latest" toast
     */
    public static void checkVersion(final Activity activity, final boolean userRequested) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "versionupgrade");
        String url = UrlSigner.buildSignedUrl(ApiUrls.parkInspectUrl, params);
        Logger.logDebug("url:" + url);
        ApiRequest<VersionBean> request = new ApiRequest<>(activity, url, VersionBean.class, new ResponseCallback<VersionBean>() {
            @Override
            public void onResponse(VersionBean versionBean) {
                if (activity.isFinishing()) {
                    return;
                }
                // An answer counts only when return_code is exactly "SUCCESS" and the version
                // details are present. Anything else is treated as no update.
                if (versionBean != null && "SUCCESS".equals(versionBean.getReturn_code())
                        && versionBean.getReturn_msg() != null) {
                    try {
                        int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                        // Both values are integer build numbers, so server version 12 against
                        // installed 11 prompts, and 11 or lower does not.
                        if (versionBean.getReturn_msg().getVersion() > versionCode) {
                            promptUpdate(activity, versionBean.getReturn_msg(), versionBean.isForce());
                            return;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Falls through to notHaveUpdate below, so the user still hears that no
                        // update was found.
                        e.printStackTrace();
                    }
                }
                notHaveUpdate(activity, userRequested);
            }

            @Override
            public void onErrorResponse(String message) {
                if (activity.isFinishing()) {
                    return;
                }
                notHaveUpdate(activity, userRequested);
            }
        });
        // The loading dialog only appears for a check the user asked for.
        request.setShowLoading(userRequested);
        request.send();
    }

    private static void notHaveUpdate(Activity activity, boolean userRequested) {
        if (userRequested) {
            Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A forced update has no cancel button and cannot be dismissed, and neither can its download
     * progress.
     */
    private static void promptUpdate(final Activity activity, final VersionBean.ReturnMsgBean returnMsgBean, final boolean isForce) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("新版本(" + returnMsgBean.getVersionName() + ")已经发布，进行更新？");
        // trim() is called on the description, so the server must send one.
        builder.setMessage("更新说明:\n        " + returnMsgBean.getDescription().trim());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // !isForce is the last argument, so only an optional update allows the download to
                // be cancelled.
                ApkDownloader.download(activity, returnMsgBean.getUrl(), returnMsgBean.getMd5(), !isForce);
            }
        });
        if (isForce) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }
}
