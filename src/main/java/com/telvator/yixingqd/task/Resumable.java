/*
 * Task that can be resumed and, through Cancelable, cancelled.
 */
package com.telvator.yixingqd.task;

public interface Resumable extends Cancelable{

    /**
     * 恢复任务
     */
    void resume();
}
