/*
 * Holds every backend endpoint as a public static string derived from one host root. hostUrl plus
 * "HisI/" gives baseUrl, and each endpoint is baseUrl plus an action path ending in "?", so
 * callers append query parameters directly. The static block fills in the defaults when the class
 * loads. setHostUrl rebuilds the whole set from a new root, so code must read the fields after
 * that call, because a string copied earlier keeps the old host.
 */
package com.telvator.yixingqd.config;

public class ApiUrls {
    public static String hostUrl;
    public static String baseUrl;
    public static String parkUrl;
    public static String parkUrlAlt;
    public static String carInterUrl;
    public static String chargeUrl;
    public static String orderInfoUrl;
    public static String parkPaymentUrl;
    public static String parkCardOrderUrl;
    public static String carOwnerUrl;
    public static String carOwnerInfoUrl;
    public static String carLoginUrl;
    public static String ccbEncryptorUrl;
    public static String discountMallUrl;
    public static String carInterApiUrl;
    public static String parkInspectUrl;

    static {
        // These are the same derivations as in setHostUrl, so the two lists must be edited
        // together or an endpoint will differ depending on whether the host was changed.
        hostUrl = "https://www.backend.example/";
        baseUrl = hostUrl + "HisI/";
        parkUrl = baseUrl + "getpark.do?";
        parkUrlAlt = baseUrl + "getpark.do?";
        carInterUrl = baseUrl + "carinter.do?";
        chargeUrl = baseUrl + "chargeapi.do?";
        parkPaymentUrl = baseUrl + "parkpayment.do?";
        parkCardOrderUrl = baseUrl + "parkcardorder.do?";
        carOwnerUrl = baseUrl + "carowner.do?";
        carOwnerInfoUrl = baseUrl + "carowner.do?";
        carLoginUrl = baseUrl + "carlogin.do?";
        orderInfoUrl = baseUrl + "orderInfo.do?";
        carInterUrl = baseUrl + "carinter.do?";
        discountMallUrl = baseUrl + "discountMallAction.do?";
        carInterApiUrl = baseUrl + "carinter.do?";
        parkInspectUrl = baseUrl + "parkInspect.do?";
        ccbEncryptorUrl = baseUrl + "ccbencryptor.do?";
    }

    /**
     * hostUrl1 is joined without a separator, so it needs a trailing slash: a root of "X/" yields
     * baseUrl "X/HisI/" and parkUrl "X/HisI/getpark.do?".
     */
    public static void setHostUrl(String hostUrl1) {
        hostUrl = hostUrl1;
        baseUrl = hostUrl + "HisI/";
        parkUrl = baseUrl + "getpark.do?";
        parkUrlAlt = baseUrl + "getpark.do?";
        carInterUrl = baseUrl + "carinter.do?";
        chargeUrl = baseUrl + "chargeapi.do?";
        parkPaymentUrl = baseUrl + "parkpayment.do?";
        parkCardOrderUrl = baseUrl + "parkcardorder.do?";
        carOwnerUrl = baseUrl + "carowner.do?";
        carOwnerInfoUrl = baseUrl + "carowner.do?";
        carLoginUrl = baseUrl + "carlogin.do?";
        orderInfoUrl = baseUrl + "orderInfo.do?";
        carInterUrl = baseUrl + "carinter.do?";
        discountMallUrl = baseUrl + "discountMallAction.do?";
        carInterApiUrl = baseUrl + "carinter.do?";
        parkInspectUrl = baseUrl + "parkInspect.do?";
        ccbEncryptorUrl = baseUrl + "ccbencryptor.do?";
    }
}
