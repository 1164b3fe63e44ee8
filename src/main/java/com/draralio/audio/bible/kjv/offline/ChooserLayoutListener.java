/*
 * On each global layout pass, if c() holds, keeps what f() returns in step with the chooser view's
 * visibility: dismissed while the view is hidden, shown otherwise.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView activitychooserview) {
        chooserView = activitychooserview;
    }

    @Override
    public final void onGlobalLayout() {
        if (chooserView.c()) {
            if (!chooserView.isShown()) {
                chooserView.f().dismiss();
            }
            else {
                chooserView.f().show();
                // When a is null, the popup is still shown but no visibility change is reported.
                if (chooserView.a != null) {
                    chooserView.a.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
