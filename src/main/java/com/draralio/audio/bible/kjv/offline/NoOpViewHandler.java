/*
 * AbstractBanner subclass whose hooks answer with false or 0, so a caller checking the result of
 * show gets a refusal for any host activity, container and direction.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// Handler that never shows or binds anything
public final class NoOpViewHandler extends AbstractBanner {

    @Override
    protected final boolean shouldShow() {
        return false;
    }

    @Override
    protected final boolean bindView(
            final Activity hostActivity,
            final View container
    ) {
        return false;
    }

    @Override
    public final boolean show(
            final Activity hostActivity,
            final ViewGroup container,
            final ScrollDirection direction
    ) {
        // Returns false without reading or changing the container.
        return false;
    }

    @Override
    protected final int getLayoutId() {
        // Resource id 0 is never a valid id, so there is no layout here to inflate.
        return 0;
    }
}
