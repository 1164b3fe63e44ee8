/*
 * Holds the same four ordinal-to-case tables as SwitchMapHolder6, with identical numbering, built
 * once in the static initializer. Each table is sized by its enum's values(), and each listed
 * constant's slot gets its 1-based case number.
 */
package com.draralio.audio.bible.kjv.offline;

// Ordinal lookup tables for switches over the playback enums.
final class SwitchMapHolderSecondary
	{
	/**
	 * Only the PlayOrder table is allocated in its declaration; the other three are allocated
	 * inside the static block, each just before its slots are set.
	 */
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus;
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState;
	static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode;

	static
		{
		// A missing constant throws NoSuchFieldError, which is caught per entry, so that slot
		// stays 0 and later entries are still filled.
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
			}
		catch (NoSuchFieldError e) {}
		$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus = new int[PlaylistStatus.values().length];
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
			}
		catch (NoSuchFieldError e) {}
		$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState = new int[PlaybackState.values().length];
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
			}
		catch (NoSuchFieldError e) {}
		try
			{
			$SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
			}
		catch (NoSuchFieldError e) {}
		// Example: ALL_TRACKS's slot gets 3, while an unlisted RepeatMode constant reads 0, which
		// matches no case label in a switch.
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
