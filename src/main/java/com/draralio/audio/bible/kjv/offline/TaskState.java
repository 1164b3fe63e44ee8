package com.draralio.audio.bible.kjv.offline;

/**
 * State of a playlist storage or expansion task. CANCELLED is set from another thread to stop it.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
