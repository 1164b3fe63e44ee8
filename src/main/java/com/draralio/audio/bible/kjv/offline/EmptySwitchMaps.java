/*
 * Package-private final class that has no members and does nothing.
 */
package com.draralio.audio.bible.kjv.offline;

final class EmptySwitchMaps {
}
