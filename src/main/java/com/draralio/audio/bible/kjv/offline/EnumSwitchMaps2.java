/*
 * Declares an empty package-private final class with no fields or methods.
 */
package com.draralio.audio.bible.kjv.offline;

final class EnumSwitchMaps2 {
}
