/*
 * Runs an Alipay payment off the calling thread and passes the outcome back through a Handler.
 * pay() reads the order string from the return_msg key of the payInfo JSON and hands it to
 * PayTask.payV2 on a ThreadPool task. The result map is posted as message 0. handleMessage turns
 * its status into a small internal state and then into a call on the shared
 * PayManager.PayCallback.
 */
package com.telvator.yixingqd.pay.payway.channel;

import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.telvator.yixingqd.pay.HostActivity;
import com.telvator.yixingqd.pay.PayManager;
import com.telvator.yixingqd.pay.thread.ThreadPool;
import com.telvator.yixingqd.pay.payway.PayResult2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayPayment extends BasePayment {

    public AlipayPayment(HostActivity activity, String payInfo, PayManager.PayCallback callback) {
        super(activity, payInfo, callback);
    }


    @Override
    public void pay() {
        // payV2 blocks until the user finishes or leaves the payment page, so it runs on a pool
        // thread rather than the caller's thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity.getActivity());
                String orderInfo = null;
                try {
                    JSONObject jsonObject = new JSONObject(payInfo);
                    // optString returns an empty string when the key is missing, so a JSON without
                    // return_msg still reaches payV2 with "" as the order.
                    orderInfo = jsonObject.optString("return_msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // The result is not handled on the pool thread; it is sent to the handler so the
                // callback runs on the handler's thread.
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this payment, and that is where handleMessage runs.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: //支付
                    ThreadPool.release();
                    PayResult2 payResult = new PayResult2((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 支付宝结果码转换为回调码
                    int state = -1;
                    // Two-step mapping: the Alipay status string picks a state from 0 to 5, and
                    // any other status leaves state at -1. For example "6001" gives state 1, which
                    // reports -2 below, while an unknown status such as "5000" reports 6005.
                    switch (resultStatus) {
                        case "9000":
                            state = 0;
                            break;
                        case "6001":
                            state = 1;
                            break;
                        case "4000":
                            state = 2;
                            break;
                        case "8000":
                            state = 3;
                            break;
                        case "6002":
                            state = 4;
                            break;
                        case "6004":
                            state = 5;
                            break;
                    }
                    switch (state) {
                        case 0:
                            // Only status 9000 reaches onSuccess, and it is the only branch that
                            // passes payResult's result string along with code 0.
                            callback.onSuccess(0, payResult.getResult());
                            break;
                        case 1:
                            callback.onResult(-2);
                            break;
                        case 2:
                            callback.onResult(-1);
                            break;
                        case 3:
                            callback.onResult(8000);
                            break;
                        case 4:
                            callback.onResult(6002);
                            break;
                        case 5:
                            callback.onResult(6004);
                            break;
                        default:
                            callback.onResult(6005);
                            break;
                    }
                    // Clears all pending messages and callbacks on this handler once a result has
                    // been reported, so nothing queued after it is processed.
                    handler.removeCallbacksAndMessages(null);
                    break;


            }

        }
    };


}
