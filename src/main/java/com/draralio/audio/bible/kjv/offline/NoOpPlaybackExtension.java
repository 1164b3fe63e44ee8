/*
 * Subclasses AbstractBanner with each override returning false or zero, so it never asks to be
 * shown, binds no view and names no layout.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpPlaybackExtension extends AbstractBanner {
	@Override
	protected final boolean shouldShow() {
		return false;
	}

	@Override
	protected final boolean bindView(Activity activity, View view) {
		return false;
	}

	/**
	 * Returns false without reading the activity, container or scroll direction.
	 */
	@Override
	public final boolean show(Activity activity, ViewGroup container, ScrollDirection scrollDirection) {
		return false;
	}

	@Override
	protected final int getLayoutId() {
		return 0;
	}
}
