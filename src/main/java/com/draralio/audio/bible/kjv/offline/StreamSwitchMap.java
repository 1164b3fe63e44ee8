/*
 * Keeps four lookup tables, for PlayOrder, PlaylistStatus, PlaybackState and RepeatMode, that map
 * each constant's ordinal to a fixed case number starting at 1. The static initializer builds
 * every table once at class load, sized to the enum's values() length. Switch code reads
 * table[constant.ordinal()] and branches on that number, so the numbering stays the same even if
 * enum constants are reordered. Constants that are not listed keep 0, which a switch treats as its
 * default branch.
 */
package com.draralio.audio.bible.kjv.offline;

final class StreamSwitchMap
{

    /**
     * Example: SEQUENTIAL becomes 1 and SHUFFLE 2 regardless of their ordinals; any further
     * PlayOrder constant would map to 0.
     */
    static final int $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[];
    static final int $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[];
    static final int $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[];
    static final int $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[];

    /**
     * Each entry is set in its own try block; if a constant named here is missing at runtime, the
     * NoSuchFieldError is dropped, that slot stays 0 and the following slots are still set.
     */
    static 
    {
        $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder = new int[PlayOrder.values().length];
        try
        {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            // Only the three error statuses are numbered, as 1, 2 and 3; any other PlaylistStatus
            // value reads 0.
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError _ex) { }
        $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
