/*
 * Copies the service's playback position into the seek bar and elapsed-time text. While the
 * service is playing, it posts audio.progressTicker on the seek bar again after 1000 ms, so
 * updates stop by themselves once playback stops.
 */
package com.draralio.audio.bible.kjv.offline;

/** Updates the seek bar and current time, repeating every second while playing. */
final class Audio83088ProgressUpdater implements Runnable {

    final Audio83088 audio;

    Audio83088ProgressUpdater(Audio83088 activity) {
        this.audio = activity;
    }

    @Override
    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the time shows "0:00"
                // instead of a formatted value.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }

                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressTicker, 1000);
                }
            } else {
                // With no seek bar, only the play/pause buttons are updated and nothing is
                // reposted.
                audio.updatePlayPauseButtons(audio.audioService.isPlaying());
            }
        }
    }
}
