/*
 * Blinks blinkView by switching it between visible and invisible on each run, with blinkOn picking
 * the state. It does nothing while blinkView is null and never reschedules itself, so the caller
 * must post it repeatedly.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83051BlinkRunnable
    implements Runnable
{
    final Audio83051 audio;

    Audio83051BlinkRunnable(Audio83051 audio)
    {
        this.audio = audio;
    }

    public final void run()
    {
        if(audio.blinkView != null)
        {
            if(audio.blinkOn)
                audio.blinkView.setVisibility(View.VISIBLE);
            else
                audio.blinkView.setVisibility(View.INVISIBLE);
            audio.blinkOn = !audio.blinkOn;
        }
    }
}
