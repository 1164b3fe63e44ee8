/*
 * Each run applies the state held in blinkOn, where true shows blinkView and false hides it, then
 * flips blinkOn so repeated runs alternate; nothing happens while blinkView is null.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83093BlinkRunnable implements Runnable {
    final Audio83093 audio;

    Audio83093BlinkRunnable(Audio83093 audio){
        this.audio = audio;
    }

    public final void run() {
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
