/*
 * A Runnable, posted with a delay, that starts an animation on a view. It holds the view only
 * weakly, so a pending post does not keep the view from being collected.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationStarter implements Runnable {

    private final WeakReference viewRef;
    private final Animation animation;

    public DelayedAnimationStarter(View view, Animation animation) {
        viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        // If the view has been collected or the animation is null, run does nothing.
        final View view = (View) viewRef.get();
        if (view != null && animation != null) {
            if (view.getVisibility() == View.GONE)
            {
                // a hidden view is not animated
            } else {
                view.startAnimation(animation);
            }
        }
    }

}
