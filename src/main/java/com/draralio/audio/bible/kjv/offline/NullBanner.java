/*
 * A banner that never appears: show returns false at once, without inflating, adding views or
 * scheduling animations, and the other hooks report nothing to show.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullBanner extends AbstractBanner {

    @Override
    public boolean show(Activity activity, ViewGroup container, ScrollDirection direction) {
        return false;
    }

    @Override
    protected boolean shouldShow() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected boolean bindView(Activity activity, View root) {
        return false;
    }
}
