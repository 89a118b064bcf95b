package com.telvator.yixingqd.presenter;

/**
 * 回调接口定义
 */
public interface BaseCallback {

}
