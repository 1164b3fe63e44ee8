/*
 * Adds a banner to a container and, on small screens, slides it away later. show inflates the
 * layout from getLayoutId, but only when shouldShow allows it, then passes the view to bindView
 * and adds it to the container. For UP or DOWN on a small screen, it then posts a
 * DelayedAnimationStarter that waits 20 seconds and runs a 500 ms slide with HideOnAnimationEnd as
 * its listener. The lifecycle hooks do nothing by default, so subclasses override only the ones
 * they need.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class AbstractBanner {

    ViewBinder host;
    boolean shown = false;

    protected abstract boolean shouldShow();

    protected abstract int getLayoutId();

    protected void onAttach(Activity activity) {
    }

    protected void onResume(Activity activity) {
    }

    protected void onPause(Activity activity) {
    }

    /**
     * Binds the inflated banner view.
     *
     * @return true if binding is completed
     */
    protected abstract boolean bindView(final Activity activity, final View root);

    private boolean initialized = false;

    /**
     * Show a banner
     *
     * @param activity
     *            to initialize
     * @param container
     *            where the banner will be added
     * @return true if show is successful.
     */
    public boolean show(final Activity activity, final ViewGroup container, final ScrollDirection scrollDirection) {
        // A null activity or container returns false before anything is inflated.
        if (activity == null || container == null) {
            return false;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        final int layoutId = getLayoutId();
        View bannerView = null;
        // When shouldShow is false or there is no inflater, bannerView stays null, so show adds
        // nothing and returns false.
        if (!shouldShow() || inflater == null) {
        } else {
            // With a null parent, the root element's layout_* attributes are not turned into
            // LayoutParams, so the container's default params apply when it is added.
            bannerView = inflater.inflate(layoutId, null);
            if (bannerView != null) {
                // The result of bindView is not read, so show's return value depends only on
                // whether inflation produced a view.
                bindView(activity, bannerView);
            }

        }

        if (bannerView != null) {
            container.addView(bannerView);
            // on small screens the banner slides out after a delay
            switch (scrollDirection) {
                case UP:
                    if (ScreenUtils.isSmallScreen(activity)) {
                        final Handler acceleratedHandler = new Handler();
                        // The offsets are relative to the banner's own size: Y moves from 0 to -1
                        // times its height, so it slides fully above where it sat.
                        final TranslateAnimation acceleratedAnimation = 
                                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                       Animation.RELATIVE_TO_SELF, 0.0f,
                                                       Animation.RELATIVE_TO_SELF, 0.0f,
                                                       Animation.RELATIVE_TO_SELF, -1f);
                        acceleratedAnimation.setDuration(500L);
                        acceleratedAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
                        acceleratedAnimation.setAnimationListener(new HideOnAnimationEnd(bannerView));
                        // The Handler is bound to the calling thread's Looper, so show must run on
                        // a looper thread such as the UI thread.
                        acceleratedHandler.postDelayed(
                                               new DelayedAnimationStarter(bannerView, acceleratedAnimation),
                                               20000L);
                    }
                    break;
                case DOWN:
                    if (ScreenUtils.isSmallScreen(activity)) {
                        final Handler acceleratedHandler = new Handler();
                        // A Y end of 1 times its own height slides the banner fully below its
                        // position.
                        final TranslateAnimation acceleratedAnimation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f);
                        acceleratedAnimation.setDuration(500L);
                        acceleratedAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
                        acceleratedAnimation.setAnimationListener(new HideOnAnimationEnd(bannerView));
                        acceleratedHandler.postDelayed(
                                new DelayedAnimationStarter(bannerView, acceleratedAnimation), 20000L);
                    }
                    break;

                // Any other direction leaves the banner in place with no timed slide.
                default:
                    break;
            }
            return true;
        } else {
            return false;
        }
    }
}
