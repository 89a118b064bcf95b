/*
 * Relays a single auto-focus result to the Handler last set, as a message whose obj is the success
 * flag, posted 1500 ms later.
 */
package com.telvator.yixingqd.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

final class FocusCallback implements Camera.AutoFocusCallback{
    private static final String TAG = FocusCallback.class.getSimpleName();
    private Handler handler;
    private int message;

    void setHandler(Handler handler, int message) {
      this.handler = handler;
      this.message = message;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

      if (handler != null) {
        Message message = handler.obtainMessage(this.message, success);
        Handler handler = this.handler;
        handler.sendMessageDelayed(message, 1500L);
        // Clearing the handler means each setHandler call yields at most one message; further
        // focus results are dropped until it is set again.
        this.handler = null;
      }
    }

}
