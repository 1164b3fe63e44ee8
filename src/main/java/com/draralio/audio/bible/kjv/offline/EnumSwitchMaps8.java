/*
 * Builds lookup tables that turn the ordinal of a PlaybackState, RepeatMode, PlaylistStatus or
 * PlayOrder constant into a small case number starting at 1, so code can switch on fixed integers.
 * Each table is sized to its enum's value count and filled once when the class loads; any constant
 * not listed keeps 0.
 */
package com.draralio.audio.bible.kjv.offline;

final class EnumSwitchMaps8 {

    /**
     * Unlike the other tables, this one is created at declaration but filled at the end of the
     * static block, with SEQUENTIAL as 1 and SHUFFLE as 2.
     */
    static final int[] playOrderMap = new int[PlayOrder.values().length];

    static final int[] playlistStatusMap;

    static final int[] playerStateMap;

    static final int[] repeatModeMap;

    static {
        playerStateMap = new int[PlaybackState.values().length];
        // Each assignment has its own try, so a NoSuchFieldError for one constant skips only that
        // entry and leaves its slot 0, while the rest still fill.
        try {
            playerStateMap[ PlaybackState.Preparing.ordinal() ] = 1;                    
        }
        catch ( NoSuchFieldError nosuchfielderror ) { }
        try {
            playerStateMap[ PlaybackState.Stopped.ordinal()] = 2;                   
        }
        catch ( NoSuchFieldError nosuchfielderror1 ) { }
        try {
            playerStateMap[ PlaybackState.Playing.ordinal()] = 3;                    
        }
        catch ( NoSuchFieldError nosuchfielderror2 ) { }
        try {
            playerStateMap[ PlaybackState.Paused.ordinal()] = 4;                    
        }
        catch ( NoSuchFieldError nosuchfielderror3 ) {}
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[ RepeatMode.OFF.ordinal()] = 1;                    
        }
        catch ( NoSuchFieldError nosuchfielderror4 ) {}
        try {
            repeatModeMap[ RepeatMode.ONE_TRACK.ordinal()] = 2;                    
        }
        catch ( NoSuchFieldError nosuchfielderror5 ) { }
        try {
            repeatModeMap[ RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch ( NoSuchFieldError nosuchfielderror6 ) { }
        // Only the three error statuses get numbers; every other PlaylistStatus stays 0.
        playlistStatusMap = new int[PlaylistStatus.values().length];
        try {
            playlistStatusMap[ PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch ( NoSuchFieldError nosuchfielderror7 ) { }
        try {
            playlistStatusMap[ PlaylistStatus.ERROR_LOADING.ordinal()] = 2;                       
        }
        catch ( NoSuchFieldError nosuchfielderror8 ) { }
        try {
            playlistStatusMap[ PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch ( NoSuchFieldError nosuchfielderror9 ) {}
        try {
            playOrderMap[ PlayOrder.SEQUENTIAL.ordinal() ] = 1;
        }
        catch ( NoSuchFieldError nosuchfielderror10 ) {}
        try {
            playOrderMap[ PlayOrder.SHUFFLE.ordinal() ] = 2;
        }
        catch ( NoSuchFieldError nosuchfielderror11 ) {}
    }
}
