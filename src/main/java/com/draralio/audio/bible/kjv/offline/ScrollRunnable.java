/*
 * Scrolls the given ScrollView vertically to trackInfoScrollY, with x fixed at 0. It reads the
 * value when it runs, not when it is created; the track info callbacks set it to 0 before each
 * dialog opens.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class ScrollRunnable
    implements Runnable
{
	
    final ScrollView view;
    
    
	final Audio83051 audio;

    ScrollRunnable(Audio83051 audio, ScrollView scrollview)
    {
        this.audio = audio;
        view = scrollview;
    }

    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
