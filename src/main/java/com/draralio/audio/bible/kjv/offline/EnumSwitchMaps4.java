/*
 * Each table is indexed by a constant's ordinal() and holds a case number counting from 1 in the
 * order listed below, while any constant not listed keeps 0; sizing from values() makes every
 * ordinal a valid index.
 */
package com.draralio.audio.bible.kjv.offline;

// Ordinal lookup tables for switching on the playback enums.
final class EnumSwitchMaps4 {
	static final int[] playOrderMap = new int[PlayOrder.values().length];
	static final int[] playlistStatusMap;
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;
	static {
		// Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
		// leaves only its own slot at 0 and the other slots still fill.
		try {
			playOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			playOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		// For example, if ERROR_LOADING had ordinal 0, playlistStatusMap[0] would become 2.
		playlistStatusMap = new int[PlaylistStatus.values().length];
		try {
			playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
		playbackStateMap = new int[PlaybackState.values().length];
		try {
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
		try {
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		} catch (final NoSuchFieldError e) {
		}
		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
	}
}
