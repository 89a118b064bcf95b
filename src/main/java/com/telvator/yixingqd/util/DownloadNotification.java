/*
 * Shows and updates one progress notification, id 0, through the system NotificationManager.
 * showProgress must run before updateProgress or setContentTitle, because both use the builder it
 * creates.
 */
package com.telvator.yixingqd.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.telvator.yixingqd.R;

public class DownloadNotification {
    /**
     * The last percentage posted. Updates at or below it are dropped, so the notification is
     * rebuilt only when progress grows.
     */
    private int progress;
    private Context context;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;

    public DownloadNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showProgress() {
        if (builder == null) {
           builder = new NotificationCompat.Builder(context);
            builder.setContentTitle("正在下载文件");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setProgress(100, 0, false);
        }
        notificationManager.notify(0, builder.build());
    }

    public void cancelNotification() {
        notificationManager.cancel(0);
    }

    public void updateProgress(final int progress, final String contentText) {
        // A quick check outside the lock. The worker repeats it under the lock because several
        // update threads may race.
        if (this.progress >= progress) {
            return;
        }

        // Each update posts from a new thread. If the thread for 11 takes the lock before the
        // thread for 10, the thread for 10 finds progress 11 and returns, so a stale value is
        // never posted.
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadNotification.this) {
                    if (DownloadNotification.this.progress >= progress) {
                        return;
                    }
                    builder.setProgress(100, progress, false);
                    builder.setContentText(contentText);
                    notificationManager.notify(0, builder.build());
                    DownloadNotification.this.progress = progress;
                }
            }
        });
        workThread.start();
    }

    /**
     * Only changes the builder. The new title appears with the next notify, such as the next
     * updateProgress.
     */
    public void setContentTitle(final String contentTitle) {
        builder.setContentTitle(contentTitle);
    }

}
