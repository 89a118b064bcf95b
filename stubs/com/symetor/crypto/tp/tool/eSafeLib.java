// Stand-in for eSafeLib (com.symetor.crypto, a licensed message-encryption library, not served by
// any registry). No licence is present here: verify() always refuses, so the bank messages that
// com.symetor.companybank.util.CryptoUtils encrypts stay behind it, and tranEncrypt() yields no
// ciphertext.
package com.symetor.crypto.tp.tool;

import android.content.Context;

public class eSafeLib {
    public eSafeLib(Context context, String appKey) {
    }

    /** Licence check for appKey on this device: refused. */
    public boolean verify() {
        return false;
    }

    public void initGpsService() {
    }

    /** Encrypts a message once verify() has passed; unlicensed, it returns an empty string. */
    public String tranEncrypt(String message) {
        return "";
    }
}
