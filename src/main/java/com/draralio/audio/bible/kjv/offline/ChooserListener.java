package com.draralio.audio.bible.kjv.offline;

/**
 * Interface with a single query, isEnabled, that implementers answer with true or false.
 */
public interface ChooserListener {
    boolean isEnabled();
}
