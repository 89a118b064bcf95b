// Stand-in for the JPush Android SDK's JPushMessage (not served by any registry): the answer to an
// alias operation, handed to JPushMessageReceiver.onAliasOperatorResult.
package cn.jpush.android.api;

import java.io.Serializable;

public class JPushMessage implements Serializable {
    private final String alias;
    private final int sequence;
    private final int errorCode;

    public JPushMessage(String alias, int sequence, int errorCode) {
        this.alias = alias;
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    /** 0 on success; JPush codes otherwise (6002 timeout, 6014 server busy, ...). */
    public int getErrorCode() {
        return errorCode;
    }
}
