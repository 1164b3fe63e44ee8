package com.draralio.audio.bible.kjv.offline;

/**
 * Represents a task to be run.
 */
public interface TaskHandle
    extends Cancelable
{

}
