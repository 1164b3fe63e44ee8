/*
 * Blinks the timeCurrent text: each run shows it when wakeFlag is set and hides it otherwise.
 * INVISIBLE keeps its layout space, so nearby views do not shift. Nothing happens while
 * timeCurrent is null.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83052BlinkRunnable
    implements Runnable
{
    final Audio83052 audio;

    Audio83052BlinkRunnable(Audio83052 audio)
    {
        this.audio = audio;
    }

    public final void run()
    {
        if(audio.timeCurrent != null)
        {
            if(audio.wakeFlag)
                audio.timeCurrent.setVisibility(View.VISIBLE);
            else
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            // Flipped on each run, so successive runs alternate.
            audio.wakeFlag = !audio.wakeFlag;
        }
    }
}
