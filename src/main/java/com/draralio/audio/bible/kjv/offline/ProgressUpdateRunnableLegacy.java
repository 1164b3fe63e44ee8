/*
 * Copies the audio service's position into Audio83058's seek bar and time label, then reposts
 * itself one second later while playing, so the loop ends on its own when playback stops.
 */
package com.draralio.audio.bible.kjv.offline;

final class ProgressUpdateRunnableLegacy
        implements Runnable {
    final Audio83058 activity;

    ProgressUpdateRunnableLegacy(Audio83058 audio83058) {
        activity = audio83058;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // -1 means there is no position: the bar still receives -1 and the label shows
                // 0:00.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        }
    }
}
