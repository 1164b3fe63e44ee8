/*
 * Polls the Audio83067's audio service once a second. Each run copies the playback position to the
 * seek bar and the current-time text. It then posts progressRunnable on the seek bar again while
 * the service is playing. Without a seek bar it only syncs the play and pause buttons and posts
 * nothing.
 */
package com.draralio.audio.bible.kjv.offline;

// Anonymous: Runnable for Audio83067
final class Audio83067ProgressUpdateRunnable
        implements Runnable {

    final Audio83067 audio;


    Audio83067ProgressUpdateRunnable(
            final Audio83067 activity) {

        audio = activity;

    }  // Audio83067ProgressUpdateRunnable


    @Override
    public final void run() {

        if (audio.audioService != null) {

            if (audio.seekBar != null) {

                int progress =
                        audio.audioService.getPosition();

                // A position of -1 still goes to the seek bar, but the time text shows 0:00
                // instead of a formatted -1.
                if (progress != -1) {

                    audio.seekBar.setProgress(progress);
                    audio.setCurrentTimeText(TimeFormatter.format(progress));

                }  // if
                else {

                    audio.seekBar.setProgress(progress);
                    audio.setCurrentTimeText("0:00");

                }  // else

                // Once playback stops, nothing is posted and the polling ends until other code
                // posts the runnable again.
                if (audio.audioService.isPlaying()) {

                    // Reposition callback
                    audio.seekBar.postDelayed
                            (audio.progressRunnable, 1000);

                }  // if

            }  // if
            else {

                audio.updatePlayPauseButtons(audio.audioService.isPlaying());

            }  // else

        }  // if

    }  // run

}  // Audio83067ProgressUpdateRunnable
