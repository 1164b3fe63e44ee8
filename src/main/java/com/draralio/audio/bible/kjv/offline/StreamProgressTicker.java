/*
 * Updates the progress bar and current-time text from the bound audio service, formatting the
 * position with TimeFormatter and showing 0:00 when it is -1. While playing, it posts
 * progressRunnable again after one second. With no progress bar it refreshes the play and pause
 * buttons instead and does not repost; with no service it returns at once.
 */
package com.draralio.audio.bible.kjv.offline;

final class StreamProgressTicker implements Runnable {
    final Audio83076 player;

    StreamProgressTicker(Audio83076 player) {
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
                player.setCurrentTimeText(TimeFormatter.format(pos));
            } else {
                player.progressBar.setProgress(pos);
                player.setCurrentTimeText("0:00");
            }
            // Reschedule once a second while playback goes on
            if (player.audioService.isPlaying()) {
                player.progressBar.postDelayed(player.progressRunnable, 1000);
            }
        } else {
            player.updatePlayPauseButtons(player.audioService.isPlaying());
        }
    }
}
