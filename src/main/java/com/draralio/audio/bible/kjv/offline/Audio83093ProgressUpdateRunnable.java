/*
 * Copies the audio service's playback position into Audio83093's seek bar and time label. It then
 * posts audio.seekUpdater after 1000 ms only while the service is playing, so updates stop once
 * playback stops.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83093ProgressUpdateRunnable implements Runnable {
    final Audio83093 audio;

    Audio83093ProgressUpdateRunnable(Audio83093 audio) {
        this.audio = audio;
    }

    public final void run() {
        if(audio.audioService != null) {
            if(audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 gets the label 0:00 instead of a formatted time.
                if(position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setPlaybackPosition(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setPlaybackPosition("0:00");
                }
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
            }
        }
    }
}
