package com.telvator.yixingqd.pay.type;

/**
 * HTTP method of the prepay request; the app's signed requests are GETs.
 */
public enum RequestMethod {
    Get
}
