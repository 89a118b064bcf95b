/*
 * Copies the "resultStatus" and "result" entries of Alipay's payV2 map into fields; a null map
 * leaves both null.
 */
package com.telvator.yixingqd.pay.payway;

import java.util.Map;

/**
 * Alipay's payV2 answer: resultStatus ("9000" paid, "6001" cancelled, ...) and the signed result.
 */
public class PayResult2 {

    private String resultStatus;
    private String result;

    public PayResult2(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // A key missing from the map also gives null.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
