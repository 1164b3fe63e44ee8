/*
 * Each run copies the audio service's position into the seek bar and the time label, then reposts
 * the owner's progressUpdater one second later while playback continues, so updates repeat only
 * during play.
 */
package com.draralio.audio.bible.kjv.offline;

/** Continuously updates progress if playing. */
final class Audio83084ProgressUpdateRunnable implements Runnable {
    Audio83084ProgressUpdateRunnable(final Audio83084 outerInstance) {
        owner = outerInstance;
    }

    @Override
    public final void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                final int position = owner.audioService.getPosition();
                // -1 means no known position; the bar still receives -1, but the label shows 0:00
                // instead of a formatted -1.
                if (position != -1) {
                    owner.seekBar.setProgress(position);

                    owner.setCurrentTimeText(TimeFormatter.format(position));
                }
                else
                {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTimeText("0:00");
                }

                // Once isPlaying is false no further run is posted, so updates stop until
                // something posts the runnable again.
                if (owner.audioService.isPlaying()) {
                    owner.seekBar.postDelayed(owner.progressUpdater,
                                        1000L);
                }
            }
            else
            {
                // Without a seek bar only the play/pause buttons are refreshed, and nothing is
                // reposted.
                owner.updatePlayPauseButtons(owner.audioService.isPlaying());
            }
        }
    }

    private final Audio83084 owner;
}
