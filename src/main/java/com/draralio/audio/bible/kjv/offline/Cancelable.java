package com.draralio.audio.bible.kjv.offline;

/**
 * Anything which can be cancelled.
 */
public interface Cancelable
{
    /**
     * Attempt to cancel execution of this task.
     * 
     * @param mayInterruptIfRunning
     *            <tt>true</tt> if the thread executing this task should be
     *            interrupted
     * @return <tt>false</tt> if the task could not be cancelled
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
