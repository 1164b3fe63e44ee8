package com.draralio.audio.bible.kjv.offline;

/**
 * Copies the playback position to the seek bar and time label, reposting every second while
 * playing.
 */
final class StreamProgressUpdateTask
    implements Runnable
{

    StreamProgressUpdateTask(Audio83079 audio83079)
    {
        audio = audio83079;
    }

    @Override
    public final void run()
    {
        // A null audio service makes the run do nothing; a null seek bar calls access$3900
        // instead.
        if(audio.audioService != null)
        {
            if(audio.seekBar != null)
            {
                int i = audio.audioService.getCurrentPosition();
                // -1 means no position: the label shows "0:00", while the bar still receives -1.
                if(i != -1)
                {
                    audio.seekBar.setProgress(i);
                    Audio83079.access$5600(audio, Audio83079.access$3000(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    Audio83079.access$5600(audio, "0:00");
                }
                // Stops reposting once playback is not running.
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekUpdateRunnable, 1000L);
            } else
            {
                Audio83079.access$3900();
            }
        }
    }

    final Audio83079 audio;
}
