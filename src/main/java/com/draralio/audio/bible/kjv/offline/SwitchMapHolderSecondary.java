package com.draralio.audio.bible.kjv.offline;

// Ordinal lookup tables for switches over the playback enums.
final class SwitchMapHolderSecondary
	{
	/**
	 * Tables map enum ordinals to case numbers from 1; a zero slot matches no case, for example
	 * SEQUENTIAL's slot holds 1.
	 */
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackOrder = new int[PlaybackOrder.values().length];
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistResult;
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayerState;
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode;

	static
		{
		try
			{
			// Separate catches mean a constant absent from the enum at run time zeroes just its
			// own slot instead of breaking class initialisation.
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackOrder[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackOrder[PlaybackOrder.SHUFFLE.ordinal()] = 2;
			}
		catch (NoSuchFieldError e) {}
		// Sizes come from values().length, so the tables always cover every current constant.
		$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistResult = new int[PlaylistResult.values().length];
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistResult[PlaylistResult.ERROR_SAVING.ordinal()] = 1;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistResult[PlaylistResult.ERROR_LOADING.ordinal()] = 2;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistResult[PlaylistResult.ERROR_EXPANDING.ordinal()] = 3;
			}
		catch (NoSuchFieldError e) {}
		$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayerState = new int[PlayerState.values().length];
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayerState[PlayerState.Preparing.ordinal()] = 1;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayerState[PlayerState.Stopped.ordinal()] = 2;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayerState[PlayerState.Playing.ordinal()] = 3;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayerState[PlayerState.Paused.ordinal()] = 4;
			}
		catch (NoSuchFieldError e) {}
		$SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode = new int[RepeatMode.values().length];
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
			}
		catch (NoSuchFieldError e) {}
		}
	}
