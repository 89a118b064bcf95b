/*
 * Downloads an APK over HTTP with OkHttp, shows progress in a ProgressDialog and a
 * DownloadNotification, and hands the finished file to the system installer. download checks the
 * storage permission, a busy call and an empty url, and installs at once if a file under
 * /yixingqingdao/ already has the given MD5. Otherwise it opens the dialog and the notification
 * and calls startDownload. startDownload enqueues a request whose body reports progress and
 * streams it to a file at the storage root. On the final progress tick it verifies the MD5 before
 * installing. All state is static and shared, and download refuses to start while mCall holds an
 * executed call.
 */
package com.telvator.yixingqd.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvator.yixingqd.net.ProgressListener;
import com.telvator.yixingqd.net.ProgressResponseBody;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApkDownloader {

    /**
     * Built once with 10-second timeouts, then used as the base for a separate client on each
     * request.
     */
    private static OkHttpClient httpClient;
    /**
     * The call in flight. It is set in enqueueRequest and cleared when the call fails or its
     * response has been handled, so download can tell whether a download is still running.
     */
    private static Call mCall;
    /**
     * Makes the verify-and-install step in onProgress run once per download: startDownload sets it
     * true and the first finished tick sets it false.
     */
    private static boolean completeInstall = true;
    private static ProgressDialog mPb;

    private static String urlStr;
    private static String urlMD5;
    private static DownloadNotification manager;

    /**
     * Repeats download with the url and md5 kept from the last call. If download was never called,
     * urlStr is null and the empty-url toast is shown.
     */
    public static void downloadSavedUrl(Context context, boolean progressCancelable) {
        download(context, urlStr, urlMD5, progressCancelable);
    }

    /**
     * @param context               Activity's context instance
     * @param url                   The url of APK
     * @param md5                   file's md5
     * @param progressCancelable Progress is cancelable if true, otherwise dialog can't be cancelled
     */
    public static void download(Context context, String url, String md5, boolean progressCancelable) {
        // Stored before the permission check so the same request can be repeated through
        // downloadSavedUrl after this early return.
        urlStr = url;
        urlMD5 = md5;
        //android6.0权限
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                // Here context must be an Activity, otherwise the cast throws. The download does
                // not start in this call; the request is made with code 100.
                ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
                return;
            }
        }
        if (mCall != null && mCall.isExecuted()) {
            Logger.logError("mCall" + mCall.isExecuted());
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "下载路径错误！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Takes the last path segment, for example "files/app.apk" gives "app.apk".
        String fileName = url.split("/")[url.split("/").length - 1];
        final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yixingqingdao/" + fileName);
        Logger.logDebug("fileName==" + fileName);
        if (!TextUtils.isEmpty(md5)) {
            String nMD5 = FileUtil.computeMd5(file);
            Logger.logDebug("urlMd5:" + urlMD5 + "md5:" + nMD5);
            // computeMd5 returns null for a missing file, so the test fails and the download goes
            // ahead. Here the check is an exact string match.
            if (file.exists() && urlMD5.equals(nMD5)) {
                installApk(context, file);
                return;
            }
        }
        manager = new DownloadNotification(context);
        mPb = new ProgressDialog(context);
        mPb.setCancelable(progressCancelable);
        mPb.setTitle("正在下载文件，请保持网络畅通");
        mPb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mPb.show();
        // startDownload only enqueues the request, so the notification is shown right away without
        // waiting for data.
        startDownload(context, url);
        manager.showProgress();
    }


    public static void startDownload(final Context activity, String url) {
        String fileName = url.split("/")[url.split("/").length - 1];
        // The file is written at the root of external storage, and onProgress verifies and
        // installs from this same path.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
        // Captured now so that a later download call that changes urlMD5 does not change the check
        // for this download.
        final String expectedMd5 = urlMD5;
        completeInstall = true;
        enqueueRequest(url, new ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                if (done && completeInstall) {
                    Logger.logInfo("下载成功");
                    mPb.dismiss();
                    File apkFile = new File(filePath);
                    // An empty expected MD5 skips verification. On a mismatch the file is deleted
                    // and only the notification title tells the user.
                    if (TextUtils.isEmpty(expectedMd5) || matchesMd5(apkFile, expectedMd5)) {
                        manager.setContentTitle("下载成功");
                        installApk(activity, apkFile);
                    } else {
                        Logger.logError("md5 mismatch:" + expectedMd5);
                        manager.setContentTitle("文件校验失败");
                        apkFile.delete();
                    }
                    completeInstall = false;
                }
                // The percentage of bytes read, for example 512000 of 1024000 gives 50. An unknown
                // length of -1 gives 0, and the text then reads "500k/0k" because (int) -1 / 1024
                // is 0.
                int nowProgess = contentLength > 0 ? (int) (100 * currentBytes / contentLength) : 0;
                mPb.setProgress(nowProgess);
                String nowK = (int) (currentBytes / 1024) + "k/" + (int) contentLength / 1024 + "k";
                manager.updateProgress(nowProgess, nowK);
                mPb.setProgressNumberFormat(nowK);
            }

            @Override
            public void onPreExecute(long contentLength) {

            }
        }, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logError(e.toString());
                mCall = null;
                downloadFailed(activity);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // A status outside 2xx becomes an IOException, so it takes the same failure
                    // path as a broken stream.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response.code());
                    }
                    is = response.body().byteStream();
                    File file = new File(filePath);
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[2048];
                    int len = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                } catch (IOException e) {
                    Logger.logError("download failure:" + e.toString());
                    downloadFailed(activity);
                } finally {
                    // Closing in finally and clearing mCall lets a new download start whether the
                    // copy succeeded or failed.
                    closeQuietly(fos);
                    closeQuietly(is);
                    closeQuietly(response.body());
                    mCall = null;
                }
            }
        });
    }

    /** Ends a failed download: the notification goes, and the error is toasted and the dialog closed. */
    private static void downloadFailed(final Context activity) {
        manager.cancelNotification();
        ((Activity) activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                mPb.dismiss();
            }
        });
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }


    /**
     * Compares the two digests as hexadecimal numbers, so case, spaces around md5 and the leading
     * zeros that computeMd5 drops do not matter. A missing file or non-hex text gives false.
     */
    private static boolean matchesMd5(File file, String md5) {
        String actual = FileUtil.computeMd5(file);
        if (actual == null) {
            return false;
        }
        try {
            return new BigInteger(md5.trim(), 16).equals(new BigInteger(actual, 16));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 调用系统安装程序安装新版本
     */
    private static void installApk(final Context activity, File apkFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // A file URI with the package-archive MIME type lets the system installer take the APK.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }


    /**
     * Each request gets its own client derived from the shared one. Its interceptor wraps the
     * response body in ProgressResponseBody so that listener receives progress.
     */
    private static void enqueueRequest(String url, final ProgressListener listener, Callback callback) {
        if (httpClient == null) {
            OkHttpClient.Builder bd = new OkHttpClient.Builder();
            bd.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            bd.readTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            bd.writeTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            httpClient = bd.build();
        }
        OkHttpClient.Builder b = httpClient.newBuilder();
        b.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                //包装响应体并返回
                Response.Builder builder = originalResponse.newBuilder();
                builder.body(new ProgressResponseBody(originalResponse.body(), listener));
                return builder.build();
            }
        });
        OkHttpClient build = b.build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // Stored in mCall before enqueue so that download already sees the call as busy.
        mCall = build.newCall(builder.build());
        mCall.enqueue(callback);
        Logger.logError("mCall" + mCall.isExecuted());
    }


}
