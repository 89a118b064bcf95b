package com.telvator.yixingqd.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import c.b0;

import com.telvator.yixingqd.model.bean.ProgressModel;

import d.l;
import d.s;

import java.io.IOException;

public class ProgressResponseBody extends b0 {

    private b0 responseBody;
    private ProgressListener progressListener;
    private d.e source;
    private Handler handler;

    /**
     * Bound to the main looper, so onProgress always runs on the UI thread.
     */
    class ProgressHandler extends Handler {
        public ProgressHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ProgressModel progressModel = (ProgressModel) msg.obj;
                if (progressListener != null)
                    progressListener.onProgress(progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
            }
        }
    }

    public ProgressResponseBody(b0 responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
        if (handler == null) {
            handler = new ProgressHandler();
        }
        if (this.progressListener != null) {
            // Runs during construction, before any byte is read.
            this.progressListener.onPreExecute(k());
        }
    }

    // 内容长度
    @Override
    public long k() {
        return responseBody.k();
    }

    // 带进度统计的数据源
    @Override
    public d.e l() {
        // Built once and cached, so repeated calls share one read position and one byte count.
        if (source == null) {
            source = l.a(wrapWithProgress(responseBody.l()));
        }
        return source;
    }

    private s wrapWithProgress(s source) {
        return new d.h(source) {
            long totalBytesRead = 0;

            // 读取数据并把进度发到主线程
            @Override
            public long a(d.c_2 sink, long byteCount) throws IOException {
                long byteRead = super.a(sink, byteCount);

                ProgressModel progressModel;
                // The end-of-stream read returns -1 and adds nothing, yet still sends a progress
                // message.
                totalBytesRead += byteRead != -1 ? byteRead : 0;
                Message msg = Message.obtain();
                msg.what = 1;
                // done is true only when the count equals the reported length. If the length is
                // unknown, for example -1, done is never set.
                if (totalBytesRead == ProgressResponseBody.this.k()) {
                    progressModel = new ProgressModel(totalBytesRead, ProgressResponseBody.this.k(), true);
                } else {
                    progressModel = new ProgressModel(totalBytesRead, ProgressResponseBody.this.k(), false);
                }
                msg.obj = progressModel;
                // One message per read, so many small reads mean many main-thread callbacks.
                handler.sendMessage(msg);
                return byteRead;
            }
        };
    }
}
