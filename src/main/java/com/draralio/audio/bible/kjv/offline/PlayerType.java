package com.draralio.audio.bible.kjv.offline;

/** The kind of player a screen is, as the preferences name it. */
public enum PlayerType {
    STREAM
}
