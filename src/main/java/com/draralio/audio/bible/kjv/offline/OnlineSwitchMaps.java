/*
 * Holds one int table per enum used in a switch, with the same contents as OfflineSwitchMaps. Each
 * array maps a constant's ordinal to a case number starting at 1, and an entry left at 0 matches
 * no case. The tables are filled once when the class is initialized.
 */
package com.draralio.audio.bible.kjv.offline;

// Ordinal lookup tables for the enum switches.
final class OnlineSwitchMaps {
    /**
     * The array length comes from values().length, so every ordinal present at run time indexes
     * inside it.
     */
    static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus;
    static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState;
    static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode;

    static {
        // The separate try around each store means that if a constant is absent at run time, the
        // resulting NoSuchFieldError drops only that one entry.
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // For example, Preparing's ordinal slot holds 1 and Paused's holds 4, regardless of
        // declaration order.
        $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
