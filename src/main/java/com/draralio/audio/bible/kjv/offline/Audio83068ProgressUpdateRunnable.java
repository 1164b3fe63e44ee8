/*
 * Updates the activity's seek bar and current-time text from the playback service's position, and
 * keeps itself going by reposting every second while playback runs.
 */
package com.draralio.audio.bible.kjv.offline;

// Anonymous: Runnable for Audio83068
final class Audio83068ProgressUpdateRunnable
        implements Runnable {

    final Audio83068 audio;


    Audio83068ProgressUpdateRunnable(
            final Audio83068 activity) {

        audio = activity;

    }  // Audio83068ProgressUpdateRunnable


    @Override
    public final void run() {

        if (audio.audioService != null) {

            if (audio.seekBar != null) {

                int progress =
                        audio.audioService.getPosition();

                // A position of -1 is shown as 0:00 instead of being formatted.
                if (progress != -1) {

                    audio.seekBar.setProgress(progress);
                    audio.setCurrentTimeText(TimeFormatter.format(progress));

                }  // if
                else {

                    audio.seekBar.setProgress(progress);
                    audio.setCurrentTimeText("0:00");

                }  // else

                // Reposting only while playing ends the loop on pause or stop; something else must
                // post progressRunnable again to restart it.
                if (audio.audioService.isPlaying()) {

                    // Reposition callback
                    audio.seekBar.postDelayed
                            (audio.progressRunnable, 1000);

                }  // if

            }  // if
            else {

                // Without a seek bar, only the play/pause buttons are brought in line with the
                // service.
                audio.updatePlayPauseButtons(audio.audioService.isPlaying());

            }  // else

        }  // if

    }  // run

}  // Audio83068ProgressUpdateRunnable
