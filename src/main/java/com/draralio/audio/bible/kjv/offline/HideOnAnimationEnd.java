package com.draralio.audio.bible.kjv.offline;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the banner once it has slid away, so that it no longer takes room in its container.
 */
final class HideOnAnimationEnd implements Animation.AnimationListener {

    private final View view;

    HideOnAnimationEnd(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
