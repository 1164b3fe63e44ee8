package com.draralio.audio.bible.kjv.offline;

/**
 * A class which provides class names.
 */
public interface ClassNameSource
    extends ClassNameProvider
{
}
