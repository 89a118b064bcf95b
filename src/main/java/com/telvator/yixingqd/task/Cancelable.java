/*
 * Task contract with a single cancel operation, extended by Executable and Resumable.
 */
package com.telvator.yixingqd.task;

public interface Cancelable {

    /**
     * 取消当前任务
     */
    void cancel();
}
