package com.telvator.yixingqd.pay.type;

/**
 * HTTP stack used for the prepay request; the app's requests run on Volley.
 */
public enum HttpLibrary {
    Volley
}
