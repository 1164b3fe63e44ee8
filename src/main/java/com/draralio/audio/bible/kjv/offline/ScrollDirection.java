/*
 * Names the scroll directions: none, down or up.
 */
package com.draralio.audio.bible.kjv.offline;

public enum ScrollDirection {
    NONE,
    DOWN,
    UP
}
