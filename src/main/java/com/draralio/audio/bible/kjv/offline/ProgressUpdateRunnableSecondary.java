/*
 * Syncs the seek bar and elapsed-time text with the audio service's position, reposting the
 * activity's progressUpdater every second while playing; without a seek bar it only updates the
 * play/pause buttons.
 */
package com.draralio.audio.bible.kjv.offline;

final class ProgressUpdateRunnableSecondary implements Runnable
	{
	private final Audio83086 audio;

	ProgressUpdateRunnableSecondary(final Audio83086 audio)
		{
		this.audio = audio;
		}

	public final void run()
		{
		if (audio.audioService != null)
			{
			if (audio.seekBar != null)
				{
				int position = audio.audioService.getPosition();
				if (position != -1)
					{
					audio.seekBar.setProgress(position);
					audio.setCurrentTimeText(TimeFormatter.format(position));
					}
				else
					{
					// A position of -1 goes to the seek bar unchanged, while the text shows 0:00.
					audio.seekBar.setProgress(position);
					audio.setCurrentTimeText("0:00");
					}
				if (audio.audioService.isPlaying())
					{
					audio.seekBar.postDelayed(audio.progressUpdater, 1000);
					}
				}
			else
				{
				audio.updatePlayPauseButtons(audio.audioService.isPlaying());
				}
			}
		}
	}
