/*
 * Sets the progress bar and elapsed-time label from the bound audio service's position, and posts
 * progressRunnable again one second later while playback continues. A position of -1 is still
 * passed to setProgress, but the label shows 0:00. Without a progress bar it only updates the play
 * state and does not reschedule; without a service it returns at once.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83075ProgressUpdater implements Runnable {
    final Audio83075 player;

    Audio83075ProgressUpdater(Audio83075 player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.audioService == null) {
            return;
        }
        if (player.progressBar != null) {
            int pos = player.audioService.getPosition();
            if (pos != -1) {
                player.progressBar.setProgress(pos);
                Audio83075.updateTimeLabel(player, Audio83075.formatTime(pos));
            } else {
                player.progressBar.setProgress(pos);
                Audio83075.updateTimeLabel(player, "0:00");
            }
            // Reschedule once a second while playback goes on
            if (player.audioService.isPlaying()) {
                player.progressBar.postDelayed(player.progressRunnable, 1000);
            }
        } else {
            Audio83075.showPlayingState(player, player.audioService.isPlaying());
        }
    }
}
