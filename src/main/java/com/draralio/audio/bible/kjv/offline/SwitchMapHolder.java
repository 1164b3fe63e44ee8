/*
 * Holds one int array per enum, each translating a constant's ordinal into a case number counted
 * from 1. Each array is sized by values().length, allocated before its own entries are written,
 * and filled once when the class is first initialized. Switch code indexes an array with an
 * ordinal and branches on the number it finds.
 */
package com.draralio.audio.bible.kjv.offline;

final class SwitchMapHolder {
	
	// Ordinal lookup tables used by switch statements over these enums
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder = new int[PlayOrder.values().length];
	/**
	 * These final arrays are assigned in the static block, each allocated just before its entries
	 * are stored.
	 */
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus;
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState;
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode;
	
	static {
		// Each store has its own try, so a NoSuchFieldError for one constant skips only that slot,
		// which stays 0 and matches no numbered case.
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		
		$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus = new int[PlaylistStatus.values().length];
		
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
		
		$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState = new int[PlaybackState.values().length];
		
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
		
		try {
			// For example, Paused maps to 4 whatever its position in PlaybackState.
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (final NoSuchFieldError e) {
		}
		
		$SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode = new int[RepeatMode.values().length];
		
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
	}
}
