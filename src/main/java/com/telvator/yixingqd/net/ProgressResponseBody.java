/*
 * Wraps an OkHttp response body so that every read from it is counted and reported to a
 * ProgressListener on the main thread. The constructor reports the content length right away, on
 * the calling thread. source() wraps the real source once, and each read posts a ProgressModel
 * through ProgressHandler, which unpacks it into onProgress.
 */
package com.telvator.yixingqd.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telvator.yixingqd.model.bean.ProgressModel;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private ResponseBody responseBody;
    private ProgressListener progressListener;
    private BufferedSource source;
    private Handler handler;

    class ProgressHandler extends Handler {
        public ProgressHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 carries a ProgressModel; other messages are ignored.
            if (msg.what == 1) {
                ProgressModel progressModel = (ProgressModel) msg.obj;
                if (progressListener != null)
                    progressListener.onProgress(progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
            }
        }
    }

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
        if (handler == null) {
            handler = new ProgressHandler();
        }
        if (this.progressListener != null) {
            this.progressListener.onPreExecute(contentLength());
        }
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    // 内容长度
    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    // 带进度统计的数据源
    @Override
    public BufferedSource source() {
        // Cached so the counting wrapper is built once and every caller reads the same stream.
        if (source == null) {
            source = Okio.buffer(wrapWithProgress(responseBody.source()));
        }
        return source;
    }

    private Source wrapWithProgress(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0;

            // 读取数据并把进度发到主线程
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long byteRead = super.read(sink, byteCount);

                ProgressModel progressModel;
                // The end-of-stream read returns -1, which adds nothing but still posts a message.
                // For example, with a length of 1000 read as 600 then 400, the messages are (600,
                // false), (1000, true), then (1000, true) again at end of stream.
                totalBytesRead += byteRead != -1 ? byteRead : 0;
                Message msg = Message.obtain();
                msg.what = 1;
                // An unknown length is -1, which a byte total never equals, so done stays false
                // for such bodies.
                if (totalBytesRead == ProgressResponseBody.this.contentLength()) {
                    progressModel = new ProgressModel(totalBytesRead, ProgressResponseBody.this.contentLength(), true);
                } else {
                    progressModel = new ProgressModel(totalBytesRead, ProgressResponseBody.this.contentLength(), false);
                }
                msg.obj = progressModel;
                handler.sendMessage(msg);
                return byteRead;
            }
        };
    }
}
