/*
 * Runnable that updates the seek bar and the elapsed time text from the playback service's
 * position. It posts progressRunnable again every second while playback continues. With no seek
 * bar it only syncs the play/pause buttons, and with no service it returns without doing anything.
 */
package com.draralio.audio.bible.kjv.offline;

final class SeekUpdateRunnable implements Runnable {
    final Audio83115 audio;

    SeekUpdateRunnable(Audio83115 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.audioService == null) {
            return;
        }
        if (audio.seekBar != null) {
            int position = audio.audioService.getPosition();
            // A position of -1 is still passed to setProgress, but the time text shows 0:00
            // instead of a formatted time.
            if (position != -1) {
                audio.seekBar.setProgress(position);
                audio.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                audio.seekBar.setProgress(position);
                audio.setCurrentTimeText("0:00");
            }
            if (audio.audioService.isPlaying()) {
                // The next update is posted only while the service is playing, so the updates stop
                // on the first run after playback stops.
                audio.seekBar.postDelayed(audio.progressRunnable, 1000);
            }
        } else {
            audio.updatePlayPauseButtons(audio.audioService.isPlaying());
        }
    }
}
