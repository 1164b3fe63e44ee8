/*
 * Progress tick for Audio83107 that copies the service's position into the progress bar and the
 * time label. While the service is playing, it reposts the activity's progressUpdater 1000 ms
 * later. A position of -1 is still passed to the bar but shows "0:00" on the label. Without a
 * progress bar it calls updateNowPlaying instead and does not reschedule itself.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83107ProgressUpdateRunnable implements Runnable {

    final Audio83107 activity;

    Audio83107ProgressUpdateRunnable(Audio83107 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.service != null) {
            if (activity.progressBar != null) {
                int position = activity.service.getPosition();
                if (position != -1) {
                    activity.progressBar.setProgress(position);
                    Audio83107.setTimeText(activity, Audio83107
                            .formatTime(position));
                } else {
                    activity.progressBar.setProgress(position);
                    Audio83107.setTimeText(activity, "0:00");
                }
                if (activity.service.isPlaying())
                    activity.progressBar.postDelayed(
                            activity.progressUpdater, 1000L);
            } else {
                Audio83107.updateNowPlaying(activity, activity.service.isPlaying());
            }
        }
    }
}
