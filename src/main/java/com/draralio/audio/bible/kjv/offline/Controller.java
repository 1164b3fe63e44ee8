/*
 * Lets a component report whether it is ready and release what it holds.
 */
package com.draralio.audio.bible.kjv.offline;

public interface Controller
{
    boolean isReady();

    void release();

}
