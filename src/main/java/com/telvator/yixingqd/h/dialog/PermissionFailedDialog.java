/*
 * Shows a non-cancelable dialog saying a permission was refused, with a settings button and a
 * cancel button. The positive button calls the callback's execute and the negative calls its
 * cancel; what happens next is up to the supplied Executable.
 */
package com.telvator.yixingqd.h.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.task.Executable;

public class PermissionFailedDialog {
    private DialogWrapper.DialogBuilder dialog;
    private Executable callback;

    public PermissionFailedDialog(Context context, Executable callback) {
        this.dialog = DialogWrapper.create(context)
                .setCancelable(false)
                .setTitle(R.string.permission_title_permission_failed)
                .setMessage(R.string.permission_message_permission_failed)
                .setPositiveButton(R.string.permission_setting, clickListener)
                .setNegativeButton(R.string.permission_cancel, clickListener);
        this.callback = callback;
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when the
     * constructor passes it to the builder; callback is read only on click, after it has been
     * assigned.
     */
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    callback.execute();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    callback.cancel();
                    break;
                default:
            }
        }
    };

    /**
     * Each call builds and shows a new dialog and returns its wrapper so the caller can dismiss
     * it.
     */
    public DialogWrapper show() {
        return dialog.show();
    }
}
