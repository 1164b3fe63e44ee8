package com.draralio.audio.bible.kjv.offline;

import android.content.Context;

/** Player preferences shared by the player screens. */
final class PodcastPreferences {

    private PodcastPreferences() {
    }

    /**
     * Gets the player type stored under PLAYER_TYPE in the players' shared preferences.
     *
     * @param context the context
     * @return the player type, STREAM when none is stored
     */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(context.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                Context.MODE_PRIVATE).getString("PLAYER_TYPE", PlayerType.STREAM.name()));
    }
}
