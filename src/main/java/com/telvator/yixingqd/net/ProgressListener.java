/*
 * Receives a download's content length first, then running byte counts.
 */
package com.telvator.yixingqd.net;

public interface ProgressListener {

    void onPreExecute(long contentLength);

    void onProgress(long currentBytes, long totalBytes, boolean done);
}
