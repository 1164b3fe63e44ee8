/*
 * Sets up four int tables, for PlayOrder, PlaylistStatus, PlaybackState and RepeatMode, each
 * indexed by ordinal(). They give the listed constants case numbers from 1 upward. A switch that
 * looks up table[value.ordinal()] keeps the same cases even if the enum's order changes. The
 * tables are filled once, when the class is first initialised.
 */
package com.draralio.audio.bible.kjv.offline;

// Ordinal lookup tables used by switch statements over these enums
final class Audio83092EnumSwitchMaps {
    /**
     * The length comes from values().length, so any ordinal fits. Slots not set below hold 0,
     * which matches no case, so such a constant goes to the switch's default path.
     */
    static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus;
    static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState;
    static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode;

    static {
        // Wrapping each assignment in its own try means a NoSuchFieldError, raised when the loaded
        // enum lacks a constant, drops only that one entry and leaves the others filled.
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Each later table is created here, before its entries are written, since assigning into
        // an unallocated array would fail.
        $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState = new int[PlaybackState.values().length];
        try {
            // Example: with Preparing at ordinal 2, table[2] is set to 1, so a switch on Preparing
            // takes case 1.
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
