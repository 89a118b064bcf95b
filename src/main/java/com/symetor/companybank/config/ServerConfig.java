/*
 * Static, mutable server settings: a base URL plus path names that the request code reads when
 * building requests.
 */
package com.symetor.companybank.config;

public class ServerConfig {
    public static String blankPath = "";
        public static String baseUrl = "https://ibs.bank.example/BANKIS/";
    public static String faceVerifyPath = "DSBFaceModelVerify";
    public static String identityVerifyPath = "DSBIdentityVerify";
}
