package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

// Button click listener.
final class DismissOnClickListener implements DialogInterface.OnClickListener {
	/** Reference to main activity. */
	final Audio83060 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	DismissOnClickListener(final Audio83060 a) {
		activity = a;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Pressing the button clears the flag set when the track info dialog was shown.
		activity.showingTrackInfo = false;
	}
}
