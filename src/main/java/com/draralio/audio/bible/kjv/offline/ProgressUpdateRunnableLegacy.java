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
                int i = activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(TimeFormatter.format(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                // The runnable reposts itself every 1000 ms only while playing. Pausing or
                // stopping ends the loop until something posts it again.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        }
    }
}
