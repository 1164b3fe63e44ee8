/*
 * Stand-in for the fifth ad network slot's banner (no ad SDK is linked): a plain banner that never shows.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.view.View;

final class FifthAdNetwork extends AbstractBanner {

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
