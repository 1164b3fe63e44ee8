package com.draralio.audio.bible.kjv.offline;

import android.content.Context;

/**
 * Supplies an array of class names for the given Context.
 */
public interface ClassNameProvider
{
    /**
     * @return the class names
     */
    String[] getClassNamesArray(Context context);
}
