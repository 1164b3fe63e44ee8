/*
 * Holds four int tables, one per enum, indexed by a constant's ordinal and giving it a case number
 * counted from 1; any slot left unassigned keeps the default 0.
 */
package com.draralio.audio.bible.kjv.offline;

/** Maps enumeration constants to switch indices. */
final class EnumSwitchMaps11 {
    /**
     * This table is sized in its own declaration, which runs before the static block, so the block
     * can fill it at once.
     */
    static final int[] playOrderMap = new int[PlayOrder.values().length];
    static final int[] playlistStatusMap;
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    static {
        // Swallowing NoSuchFieldError means a constant missing from the enum at run time leaves
        // its slot at 0 instead of failing class setup.
        try { playOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1; }
        catch (final NoSuchFieldError error) { }

        try { playOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2; }
        catch (final NoSuchFieldError error) { }

        playlistStatusMap = new int[PlaylistStatus.values().length];
        try { playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; }
        catch (final NoSuchFieldError error) { }

        try { playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; }
        catch (final NoSuchFieldError error) { }

        try { playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; }
        catch (final NoSuchFieldError error) { }

        playbackStateMap = new int[PlaybackState.values().length];
        try { playbackStateMap[PlaybackState.Preparing.ordinal()] = 1; }
        catch (final NoSuchFieldError error) { }

        try { playbackStateMap[PlaybackState.Stopped.ordinal()] = 2; }
        catch (final NoSuchFieldError error) { }

        try { playbackStateMap[PlaybackState.Playing.ordinal()] = 3; }
        catch (final NoSuchFieldError error) { }

        // For example, Paused reads 4, while a PlaybackState constant not listed here would read
        // 0.
        try { playbackStateMap[PlaybackState.Paused.ordinal()] = 4; }
        catch (final NoSuchFieldError error) { }

        repeatModeMap = new int[RepeatMode.values().length];
        try { repeatModeMap[RepeatMode.OFF.ordinal()] = 1; }
        catch (final NoSuchFieldError error) { }

        try { repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2; }
        catch (final NoSuchFieldError error) { }

        try { repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3; }
        catch (final NoSuchFieldError error) { }
    }
}
