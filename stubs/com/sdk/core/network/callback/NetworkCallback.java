// Stand-in for NetworkCallback of the bank's core SDK (com.sdk.core, not served by any registry):
// the answer of a bank request, on the main thread.
package com.sdk.core.network.callback;

public interface NetworkCallback {
    void onSuccess(String response);

    void onFailure(String message);
}
