/*
 * Banner that never appears: shouldShow and bindView return false, the layout id is 0, and show
 * returns false without touching the content root or the activity.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A player hook that shows nothing.
 */
public final class NoOpPlayerHook extends AbstractBanner {

	@Override
	protected int getLayoutId() {
		// No-op
		return 0;
	}

	@Override
	protected boolean shouldShow() {
		return false;
	}

	@Override
	protected boolean bindView(final Activity activity, final View view) {
		return false;
	}

	@Override
	public boolean show(final Activity activity, final ViewGroup contentRoot, final ScrollDirection scrollDirection) {
		// No-op
		return false;
	}
}
