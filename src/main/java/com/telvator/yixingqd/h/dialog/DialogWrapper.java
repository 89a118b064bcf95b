/*
 * Hides which AlertDialog implementation is used behind a small fluent builder interface and a
 * show/dismiss wrapper. create checks the running API level and returns a builder over the
 * platform AlertDialog on 21 and above, or over the support-library AlertDialog below that. Each
 * builder forwards its setter calls to its own AlertDialog.Builder and returns itself for
 * chaining. show builds a new dialog from the current settings, wraps it in the matching wrapper,
 * shows it and returns the wrapper so the caller can dismiss it later.
 */
package com.telvator.yixingqd.h.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.StringRes;

public abstract class DialogWrapper {

    /**
     * Setters take string resource ids only and return the builder for chaining; show ends the
     * chain.
     */
    public interface DialogBuilder {
        DialogBuilder setTitle(@StringRes int title);

        DialogBuilder setMessage(@StringRes int message);

        DialogBuilder setPositiveButton(@StringRes int action, DialogInterface.OnClickListener listener);

        DialogBuilder setNegativeButton(@StringRes int action, DialogInterface.OnClickListener listener);

        DialogBuilder setCancelable(boolean flag);

        /**
         * Each call creates and shows a new dialog, so calling it twice leaves two dialogs open.
         */
        DialogWrapper show();

    }


    public static DialogBuilder create(Context context) {
        // API level 21 and above use the framework dialog; older devices get the support-library
        // version.
        if (Build.VERSION.SDK_INT >= 21) {
            return new AlertDialogBuilder(context);
        } else {
            return new CompatDialogBuilder(context);
        }
    }


    /**
     * Shows a dialog that is already built.
     */
    public abstract void show();

    /**
     * Both implementations dismiss only a showing dialog, so repeated calls or a never-shown
     * dialog do nothing.
     */
    public abstract void dismiss();


    //21以上用系统dialog
    private static class AlertDialogWrapper extends DialogWrapper {
        private AlertDialog dialog;

        @Override
        public void show() {
            dialog.show();
        }
        @Override
        public void dismiss() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Private, so instances come only from AlertDialogBuilder.build.
         */
        private AlertDialogWrapper(AlertDialog dialog) {
            super();
            this.dialog = dialog;
        }
    }

    //21以下用support
    private static class CompatDialogWrapper extends DialogWrapper {
        private android.support.v7.app.AlertDialog dialog;


        @Override
        public void show() {
            dialog.show();
        }

        @Override
        public void dismiss() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private CompatDialogWrapper(android.support.v7.app.AlertDialog dialog) {
            super();
            this.dialog = dialog;
        }

    }

    private static class AlertDialogBuilder implements DialogBuilder {
        private AlertDialog.Builder builder;

        @Override
        public DialogBuilder setTitle(int title) {
            builder.setTitle(title);
            return this;
        }

        @Override
        public DialogBuilder setMessage(int message) {
            builder.setMessage(message);
            return this;
        }

        @Override
        public DialogBuilder setPositiveButton(int action, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(action, listener);
            return this;
        }

        @Override
        public DialogBuilder setNegativeButton(int action, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(action, listener);
            return this;
        }

        @Override
        public DialogBuilder setCancelable(boolean flag) {
            builder.setCancelable(flag);
            return this;
        }

        private AlertDialogBuilder(Context context) {
            this(context, 0);
        }

        /**
         * Theme 0 makes AlertDialog.Builder use the context's default alert dialog theme.
         */
        private AlertDialogBuilder(Context context, int theme) {
            super();
            this.builder = new AlertDialog.Builder(context, theme);
        }

        /**
         * create makes a fresh dialog from whatever has been set so far, and the builder stays
         * reusable.
         */
        public DialogWrapper build() {
            return new AlertDialogWrapper(builder.create());
        }

        @Override
        public DialogWrapper show() {
            DialogWrapper dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Mirrors AlertDialogBuilder but wraps android.support.v7.app.AlertDialog.Builder; used below
     * API 21.
     */
    private static class CompatDialogBuilder implements DialogBuilder {
        private android.support.v7.app.AlertDialog.Builder builder;

        @Override
        public DialogBuilder setTitle(int title) {
            builder.setTitle(title);
            return this;
        }

        @Override
        public DialogBuilder setMessage(int message) {
            builder.setMessage(message);
            return this;
        }

        @Override
        public DialogBuilder setPositiveButton(int action, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(action, listener);
            return this;
        }

        @Override
        public DialogBuilder setNegativeButton(int action, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(action, listener);
            return this;
        }

        @Override
        public DialogBuilder setCancelable(boolean flag) {
            builder.setCancelable(flag);
            return this;
        }

        private CompatDialogBuilder(Context context) {
            this(context, 0);
        }

        private CompatDialogBuilder(Context context, int theme) {
            super();
            this.builder = new android.support.v7.app.AlertDialog.Builder(context, theme);
        }

        public DialogWrapper build() {
            return new CompatDialogWrapper(builder.create());
        }

        @Override
        public DialogWrapper show() {
            DialogWrapper dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
