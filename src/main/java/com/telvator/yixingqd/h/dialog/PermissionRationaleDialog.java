/*
 * Shows a non-cancelable dialog explaining why a permission is needed, letting the user continue
 * the request or cancel it. The positive button calls the Resumable's resume and the negative its
 * cancel; since the back key cannot close it, the dialog ends only through one of the two buttons.
 */
package com.telvator.yixingqd.h.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.task.Resumable;

public class PermissionRationaleDialog {
    private DialogWrapper.DialogBuilder dialog;
    private Resumable callback;

    public PermissionRationaleDialog(Context context, Resumable callback) {
        this.dialog = DialogWrapper.create(context)
                .setCancelable(false)
                .setTitle(R.string.permission_title_permission_rationale)
                .setMessage(R.string.permission_message_permission_rationale)
                .setPositiveButton(R.string.permission_resume, clickListener)
                .setNegativeButton(R.string.permission_cancel, clickListener);
        this.callback = callback;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when it
     * is handed to the builder; callback is assigned before any click can arrive.
     */
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    callback.resume();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    callback.cancel();
                    break;
                default:
            }
        }
    };

    /**
     * The wrapper returned by dialog.show is discarded, so this dialog can be closed only by its
     * buttons.
     */
    public void show() {
        dialog.show();
    }
}
