/*
 * Shows a non-cancelable dialog with a Glide-loaded charging image, closes it on its own after a
 * timeout and then tells a registered listener. The dialog exists only when the constructor gets
 * an Activity context; otherwise show and dismiss do nothing and isDialogShowing returns false.
 * Each show cancels the timer from any earlier show and arms a new one on the calling thread's
 * Handler. When the delay runs out, the timer calls dismiss and then notifyTimeOut.
 */
package com.telvator.yixingqd.ui.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.telvator.yixingqd.R;

/**
 * 模块名称：ChargingDialog
 */
public class ChargingDialog {
    /**
     * Delay before the dialog closes itself, here 50000 ms (50 seconds); setting it to 0 makes
     * show arm no timer at all.
     */
    private int timeOutMillis = 50000;
    private Context context;
    private Dialog dialog;
    private ImageView chargingImage;
    private TimeOutListener timeOutListener;
    private Handler timeOutHandler;

    public ChargingDialog(Context context) {
        this.context = context;
        // Any non-Activity context leaves dialog null, which every other method checks before
        // using it.
        if (context instanceof Activity){
            dialog = new AlertDialog.Builder(context).create();
             dialog.setCancelable(false);
        }
    }

    public boolean isDialogShowing(){
        return dialog!=null && dialog.isShowing();
    }

    protected void notifyTimeOut(){
        if (timeOutListener!=null) {
            timeOutListener.onTimeOut();
        }
    }

    /**
     * 功能：显示等待对话框
     * <p/>
     * 返回类型：void 该方法无返回值
     */
    public void show() {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        dialog.show();
        // The window and content are changed only after show, so the width and layout set here
        // replace what AlertDialog sets up when it is first shown.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Fixes the dialog width to the dp_220 dimension, whatever the screen width.
        params.width = context.getResources().getDimensionPixelOffset(R.dimen.dp_220);
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(R.layout.dialog_charging);

        chargingImage = (ImageView) dialog.findViewById(R.id.iv_dialog_charging_image);
        DrawableTypeRequest<Integer> request = Glide.with(context).load(Integer.valueOf(R.mipmap.ic_charge_starting));
        request.diskCacheStrategy(DiskCacheStrategy.ALL);
        request.into(chargingImage);
        // Clears a timer left from an earlier show, so it can't close this showing before its full
        // delay.
        if (timeOutHandler != null) {
            timeOutHandler.removeCallbacksAndMessages(null);
        }
        if (timeOutMillis != 0) {
            timeOutHandler = new Handler();
            timeOutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the dialog was already closed before the delay ran out, neither dismiss
                    // nor the listener runs.
                    if (dialog.isShowing()) {
                        dismiss();
                        notifyTimeOut();
                    }
                }
            }, timeOutMillis);
        }
    }

    /**
     * 功能：隐藏等待对话框
     * <p/>
     * 返回类型：void 该方法无返回值
     */
    public void dismiss() {
        // Dismisses only for an Activity that is not finishing and only while the dialog is
        // showing.
        if (context != null && context instanceof Activity
                && !((Activity) context).isFinishing()
                && isDialogShowing()) {
            dialog.dismiss();
        }
    }

    public void setTimeOutListener(TimeOutListener timeOutListener) {
        this.timeOutListener = timeOutListener;
    }

    public interface TimeOutListener{
        public void onTimeOut();
    }
}
