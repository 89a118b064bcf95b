/*
 * Shows a payment-result prompt as a DialogFragment with a title, a message and two actions, and
 * reports the choice through PayResultListener. onCreateDialog inflates the layout and keeps its
 * four TextViews. onActivityCreated, which runs after it, reads the title, message and pay_result
 * code from the arguments, fills the texts and wires the clicks. The right action passes the
 * stored payResult to onConfirm; the left action, the back key or a touch outside all end in
 * onCancel.
 */
package com.telvator.yixingqd.h.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telvator.yixingqd.R;

public class PayResultDialog extends DialogFragment implements View.OnClickListener {
    private PayResultListener listener;

    private TextView titleView, messageView, leftAction, rightAction;

    /**
     * Read from the "pay_result" argument (0 when absent) and passed unchanged to onConfirm.
     */
    int payResult;

 
    public interface PayResultListener {
        void onConfirm(int payResult);
        void onCancel();
    }

    private void bindText(String title, String message) {

        // Empty or missing values keep the layout's default text.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }


    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, neither the texts nor the click listeners are set, so both actions do
        // nothing.
        if (args != null) {
            String message = args.getString("dialog_message");
            String title = args.getString("dialog_title");
            payResult = args.getInt("pay_result");
            bindText(title, message);
            bindClicks();

        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Both actions close the dialog before notifying; with no listener set, they only close
        // it.
        switch (v.getId()) {
            case R.id.tv_left_action:
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.tv_right_action:
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onConfirm(payResult);
                }
                break;
            default:
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, since AlertDialog supplies its own container through setView.
        View view = inflater.inflate(R.layout.dialog_pay_result, null);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        leftAction = (TextView) view.findViewById(R.id.tv_left_action);
        rightAction = (TextView) view.findViewById(R.id.tv_right_action);
        builder.setView(view);
        Dialog dialog = builder.create();
        // An outside touch cancels the dialog, which reaches the listener through onCancel.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void bindClicks() {
        rightAction.setOnClickListener(this);
        leftAction.setOnClickListener(this);
    }


    public void show(FragmentManager fragmentManager) {
        // A fragment that is already added is not added again, so repeated calls give one dialog.
        if (isAdded()) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.add(this, "payResult");
            // Allowing state loss lets this commit run after the host's state is saved; any
            // exception from the transaction is printed and swallowed.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setListener(PayResultListener listener) {
        this.listener = listener;
    }
}
