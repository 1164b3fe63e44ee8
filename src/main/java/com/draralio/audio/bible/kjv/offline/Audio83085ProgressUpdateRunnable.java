/*
 * Each run copies the audio service's position into the seek bar and time label, then reposts the
 * owner's progressUpdater one second later while playback continues.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83085ProgressUpdateRunnable implements Runnable {
    private final Audio83085 audio;

    Audio83085ProgressUpdateRunnable(final Audio83085 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                final int position = audio.audioService.getPosition();
                // -1 means no known position; the bar still gets -1 but the label shows 0:00.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                // Once playback stops no run is posted, which ends the update loop.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            }
            else {
                // With no seek bar only the play/pause buttons are updated and nothing is
                // reposted.
                audio.updatePlayPauseButtons(audio.audioService.isPlaying());
            }
        }
    }
}
