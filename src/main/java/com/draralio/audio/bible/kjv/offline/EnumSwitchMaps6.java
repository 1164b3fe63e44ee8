/*
 * Builds four lookup tables, for PlayOrder, PlaylistStatus, PlaybackState and RepeatMode, each
 * indexed by a constant's ordinal and holding a fixed case number counting from 1. The static
 * initializer fills them once, when the class is first used, so table[c.ordinal()] gives the same
 * number for a constant whatever its position in the enum.
 */
package com.draralio.audio.bible.kjv.offline;

final class EnumSwitchMaps6 {
    /**
     * Sized by values().length so every ordinal is a valid index; slots for constants not listed
     * below keep 0.
     */
    static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Left unassigned here; the static block creates each of these arrays just before filling it.
     */
    static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus;
    static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState;
    static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode;

    static {
        try {
            // Each store sits in its own try, so a NoSuchFieldError for a constant missing at run
            // time leaves only that slot at 0 and the rest still fill.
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
        $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState = new int[PlaybackState.values().length];
        try {
            // Example: Paused maps to 4 however many constants come before it in PlaybackState.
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
