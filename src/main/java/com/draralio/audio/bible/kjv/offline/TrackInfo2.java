package com.draralio.audio.bible.kjv.offline;

/**
 * The Interface TrackInfo2.
 */
public interface TrackInfo2 {
}
