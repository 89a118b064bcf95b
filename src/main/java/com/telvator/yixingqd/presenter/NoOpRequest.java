/*
 * A RequestHandler implementation that adds no methods or state.
 */
package com.telvator.yixingqd.presenter;

public class NoOpRequest implements RequestHandler {
}
