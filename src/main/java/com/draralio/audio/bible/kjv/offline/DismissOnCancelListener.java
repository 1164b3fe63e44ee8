package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

// Cancel listener.
final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
	/** Reference to main activity. */
	final Audio83060 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	DismissOnCancelListener(final Audio83060 a) {
		activity = a;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Cancelling clears the flag set when the track info dialog was shown.
		activity.showingTrackInfo = false;
	}
}
