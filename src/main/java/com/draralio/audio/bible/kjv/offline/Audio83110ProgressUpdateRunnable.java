/*
 * Refreshes the seek bar and current-time label from the playback service and, while playing,
 * reposts the host's seekUpdateRunnable one second later, which keeps the display updating once
 * per second until playback stops.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83110ProgressUpdateRunnable implements Runnable {
    final Audio83110 audio;

    Audio83110ProgressUpdateRunnable(final Audio83110 audio) {
        this.audio = audio;
    }

    // Update playback progress
    @Override
    public final void run() {
        if (audio.audioService == null) {
            return;
        }
        if (audio.seekBar != null) {
            final int position = audio.audioService.getPosition();
            // A position of -1 is still passed to the bar unchanged, but the label shows 0:00
            // instead of a formatted negative time.
            if (position != -1) {
                audio.seekBar.setProgress(position);
                audio.setCurrentTime(TimeFormatter.format(position));
            } else {
                audio.seekBar.setProgress(position);
                audio.setCurrentTime("0:00");
            }
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.seekUpdateRunnable, 1000L);
            }
            return;
        }
        // With no seek bar, only the play and pause buttons are refreshed and nothing is rescheduled.
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
    }
}
