/*
 * Holds lookup tables that turn the ordinal of each PlayOrder, PlaylistStatus, PlaybackState and
 * RepeatMode constant into a small case number starting at 1, so a switch over one of these enums
 * can branch on a fixed int rather than on the ordinal itself. The static block fills every table
 * once, when the class is first used, and slots for constants it does not list keep the default 0.
 */
package com.draralio.audio.bible.kjv.offline;

final class SwitchMaps2 {
	/**
	 * Each array is sized to its enum's constant count, so every ordinal is a valid index; for
	 * example SHUFFLE's slot holds 2 whatever its ordinal is.
	 */
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus;
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState;
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode;
	
	static {
		// Each assignment has its own try so that a constant missing at runtime raises
		// NoSuchFieldError for that entry only, leaving its slot at 0 while the remaining entries
		// are still filled.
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
