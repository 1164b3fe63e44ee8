/*
 * Refreshes the seek bar and current-time text from the playback service's position. While the
 * service is playing, it reposts the activity's seekUpdater one second later.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83094ProgressUpdateRunnable implements Runnable {
    final Audio83094 audioActivity;

    Audio83094ProgressUpdateRunnable(Audio83094 audioActivity) {
        this.audioActivity = audioActivity;
    }

    public final void run() {
        if (audioActivity.audioService != null) {
            if (audioActivity.seekBar != null) {
                int curPosition = audioActivity.audioService.getPosition();
                // A position of -1 is still written to the bar, but the time text reads 0:00
                // instead of a formatted value.
                if (curPosition != -1) {
                    audioActivity.seekBar.setProgress(curPosition);
                    audioActivity.setCurrentTimeText(TimeFormatter.format(curPosition));
                } else {
                    audioActivity.seekBar.setProgress(curPosition);
                    audioActivity.setCurrentTimeText("0:00");
                }
                if (audioActivity.audioService.isPlaying()) {
                    audioActivity.seekBar.postDelayed(audioActivity.seekUpdater, 1000L);
                }
            } else {
                // Without a seek bar, only the play/pause buttons are synced, and nothing is
                // reposted.
                audioActivity.updatePlayPauseButtons(audioActivity.audioService.isPlaying());
            }
        }
    }
}
