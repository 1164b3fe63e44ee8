package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DialogCancelListenerB implements DialogInterface.OnCancelListener {
	final Audio83114 activity;
	DialogCancelListenerB(Audio83114 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog) {
		// Cleared so the track-info dialog no longer counts as showing after it is cancelled.
		activity.showingTrackInfo = false;
	}
}
