/*
 * Fills four int tables once, when the class loads, one each for PlayOrder, PlaylistStatus,
 * PlaybackState and RepeatMode. Each table turns an enum constant's ordinal into a case number
 * counting up from 1. A switch on one of these enums can index its table with ordinal() and branch
 * on the stored number, so its cases keep working if constants are reordered.
 */
package com.draralio.audio.bible.kjv.offline;

final class EnumSwitchMaps5
{
	EnumSwitchMaps5() {

	}

	/**
	 * Each table is sized from values().length, so any constant not listed keeps the default 0 and
	 * matches no numbered case.
	 */
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus;
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState;
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode;

	static  {
		// Every entry has its own NoSuchFieldError catch, so a constant missing at run time skips
		// only that entry instead of failing class initialisation.
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
	catch(NoSuchFieldError _ex) { }
		$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
	catch(NoSuchFieldError _ex) { }
		$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
	catch(NoSuchFieldError _ex) { }
		$SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
	catch(NoSuchFieldError _ex) { }
	}
}
