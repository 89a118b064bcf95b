/*
 * Shows a full-screen loading dialog that closes itself after a timeout. A dialog is created only
 * when the context is an Activity; for any other context, every method does nothing. show sets the
 * loading layout and posts a runnable that, after timeoutMillis, dismisses the dialog and calls
 * onTimeout, an empty hook for subclasses.
 */
package com.telvator.yixingqd.h.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvator.yixingqd.R;

public class LoadingDialog {
    private Dialog dialog;
    /**
     * 50 seconds; a value of zero turns off the automatic timeout.
     */
    private int timeoutMillis = 50 * 1000;
    private Context context;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    public LoadingDialog(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            // Other contexts leave dialog null, which isShowing, show and dismiss all check.
            dialog = new AlertDialog.Builder(context).create();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    public boolean isShowing() {
        return dialog == null ? false : dialog.isShowing();
    }

    public void show() {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        dialog.show();
        // The layout is set after show, because an AlertDialog installs its own layout when first
        // shown and would replace content set earlier.
        dialog.setContentView(R.layout.dialog_loading);
        TextView messageText = (TextView) dialog.findViewById(R.id.tv_message);
        if (timeoutMillis != 0) {
            if (timeoutHandler == null) {
                timeoutHandler = new Handler();
            }
            // Clears any timer left from an earlier show before posting a new one, so only the
            // latest show's timer can fire.
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // The dialog may already be closed when the timer fires; only a dialog still
                    // showing is dismissed and reported as timed out.
                    if (dialog.isShowing()) {
                        dismiss();
                        onTimeout();
                    }
                }
            };
            timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
        }
    }

    public void dismiss() {
        // While the Activity is finishing, dismiss is skipped entirely.
        if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    protected void onTimeout() {
    }
}
