/*
 * Encrypts outgoing message text. encrypt Base64-encodes the UTF-8 bytes and wraps them in a
 * query-style header whose TXCODE, BRANCHID and USERID values are empty. It then passes the result
 * to a lazily created eSafeLib built with the static appKey. A null input returns null, and a
 * failed verify check returns an empty string.
 */
package com.symetor.companybank.util;

import android.content.Context;
import android.util.Base64;

import com.symetor.crypto.tp.tool.eSafeLib;
import com.sdk.core.log.LogUtils;

import java.nio.charset.StandardCharsets;

public class CryptoUtils {
    private static eSafeLib cryptoLib;
    public static String appKey = "";

    /**
     * Builds the library once and reuses it, so appKey is read only on this first call and must be
     * set before it.
     */
    public static eSafeLib getCryptoLib(Context ctx) {
        if (cryptoLib == null) {
            cryptoLib = new eSafeLib(ctx, appKey);
            cryptoLib.verify();
            cryptoLib.initGpsService();
        }
        return cryptoLib;
    }

    /*
     *报文加密
     */
    public static String encrypt(Context ctx, String value) {
        if (value == null)
            return null;
        LogUtils.log("加密前参数：" + value.length());
        String str = Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        LogUtils.log("base64编码后参数： " + str.length());
        value = str;
        //拼接报文头
        value = addHeader(value);
        LogUtils.log("base64编码后，一路护航加密前参数：" + value.length());

        //加密
        eSafeLib cryptoLib = CryptoUtils.getCryptoLib(ctx);
        String result = "";
        if (cryptoLib.verify()) {
            result = cryptoLib.tranEncrypt(value);
        }
        return result;
    }

    //拼接报文头
    private static String addHeader(String value) {
        String result = value;
        if (result == null)
            return result;
        String TXCODE = "", BRANCHID = "", USERID = "";
        // With the empty fields the output reads "&TXCODE=&BRANCHID=&USERID=&COMMPKG=" followed by
        // the Base64 text.
        result = "&TXCODE=" + TXCODE + "&BRANCHID=" + BRANCHID + "&USERID=" + USERID + "&COMMPKG=" + result;

        return result;
    }
}
