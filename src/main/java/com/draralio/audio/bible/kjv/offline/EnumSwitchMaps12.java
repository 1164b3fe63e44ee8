/*
 * Builds four int tables, one for each enum. Each table is indexed by a constant's ordinal and
 * holds a small fixed case number (1, 2, 3 and so on), so a switch on that enum can branch on
 * these stable numbers even if the enum's declaration order changes. Each table is sized from
 * values().length and is filled once in the static initializer before anything reads it.
 */
package com.draralio.audio.bible.kjv.offline;

/* synthetic */ class EnumSwitchMaps12 {
   /**
    * The table is sized at declaration so it exists before the static block fills it; slots for
    * constants not named below stay 0, which matches no case.
    */
   static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder = new int[PlayOrder.values().length];
   static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus;
   static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState;
   static final int[] $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode;

   static {
      try {
         // If a constant named here is absent from the loaded enum, NoSuchFieldError is thrown;
         // the empty catch leaves that slot at 0 instead of failing class initialization, so the
         // other entries still load.
         $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$draralio$audio$bible$kjv$offline$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      // The same pattern applies here, for example ERROR_EXPANDING maps to 3 whatever its ordinal
      // is, and any PlaylistStatus constant not named keeps 0.
      $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus = new int[PlaylistStatus.values().length];

      try {
         $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState = new int[PlaybackState.values().length];

      try {
         $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$draralio$audio$bible$kjv$offline$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

      $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$draralio$audio$bible$kjv$offline$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }
   }
}
