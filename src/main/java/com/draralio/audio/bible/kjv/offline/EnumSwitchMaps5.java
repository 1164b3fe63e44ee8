package com.draralio.audio.bible.kjv.offline;

/**
 * Tables indexed by enum ordinal that give each listed constant a case number starting at 1.
 */
final class EnumSwitchMaps5
{
	EnumSwitchMaps5() {

	}

	/**
	 * Sized from values() at class load, so each table covers every constant present at run time.
	 */
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackOrder = new int[PlaybackOrder.values().length];
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistResult;
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayerState;
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode;

	static  {
		// If a constant is absent at run time, the NoSuchFieldError is swallowed. Unset slots stay
		// 0, which is never a case number, so the other entries still load.
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackOrder[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackOrder[PlaybackOrder.SHUFFLE.ordinal()] = 2;
		}
	catch(NoSuchFieldError _ex) { }
		$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistResult = new int[PlaylistResult.values().length];
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistResult[PlaylistResult.ERROR_SAVING.ordinal()] = 1;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistResult[PlaylistResult.ERROR_LOADING.ordinal()] = 2;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistResult[PlaylistResult.ERROR_EXPANDING.ordinal()] = 3;
		}
	catch(NoSuchFieldError _ex) { }
		$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
	catch(NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayerState[PlayerState.Paused.ordinal()] = 4;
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
