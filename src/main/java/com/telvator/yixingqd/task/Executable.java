/*
 * Task that can be started with execute and, as a Cancelable, cancelled.
 */
package com.telvator.yixingqd.task;

public interface Executable extends Cancelable{

    /**
     * 执行任务
     */
    void execute();
}
