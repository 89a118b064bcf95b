/*
 * Marker interface with no methods, implemented by the request classes and NaviManager.
 */
package com.telvator.yixingqd.presenter;

public interface RequestHandler {
}
