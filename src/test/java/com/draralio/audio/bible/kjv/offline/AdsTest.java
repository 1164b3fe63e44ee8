/*
 * Robolectric tests for the ad code. They check three things: that AdNetworkManager's static
 * fallback counter, read by reflection, advances on attachTo calls and drops back to zero on
 * release; that an AbstractBanner subclass puts its bound view into the given container and hides
 * it after a delay on a small screen; and that InterstitialAdListener.onAdClosed reads and clears
 * the static fields of InterstitialHelperBase before deciding whether to start AudioService. Those
 * fields are static and can outlive a single test, so each test sets every field it relies on
 * before the call.
 */
package com.draralio.audio.bible.kjv.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Reads the private static currentFallbackIndex by reflection. getInt(null) works only because
     * the field is static, and the call throws if the field is renamed or stops being an int.
     */
    private static int fallbackIndex() throws Exception {
        Field f = AdNetworkManager.class.getDeclaredField("currentFallbackIndex");
        f.setAccessible(true);
        return f.getInt(null);
    }

    /** The dashboard forwards its lifecycle to the networks; each attachTo moves the fallback index once, release resets it. */
    @Test
    public void attachToMovesFallbackIndexOnceACallAndReleaseResetsIt() throws Exception {
        Dashboard_000 activity = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        View adView = activity.findViewById(R.id.RootView);
        ViewGroup parent = (ViewGroup) adView.getParent();
        AdNetworkManager manager = new AdNetworkManager();
        // Resets the shared static index before the first check, since an earlier test in the same
        // run may have left it non-zero.
        manager.release();
        // With a null view the index stays at zero, so only calls that pass a view count toward
        // it.
        manager.attachTo(activity, null);
        assertEquals(0, fallbackIndex());
        // Two calls with the same view give 2, so a repeated attachment to one view is counted
        // again rather than ignored.
        manager.attachTo(activity, adView);
        manager.attachTo(activity, adView);
        assertEquals(2, fallbackIndex());
        // no network is configured, so the ad view stays where it was
        assertSame(parent, adView.getParent());
        manager.release();
        assertEquals(0, fallbackIndex());
    }

    /** A banner that shows a framework row layout and records what it bound. */
    static final class TestBanner extends AbstractBanner {
        /**
         * Holds the root view handed to bindView, so the test can compare it with the container's
         * first child.
         */
        View bound;

        @Override
        protected boolean shouldShow() {
            return true;
        }

        @Override
        protected int getLayoutId() {
            // A layout from the platform's own resources lets the banner inflate without any app
            // layout.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected boolean bindView(Activity activity, View root) {
            bound = root;
            return true;
        }
    }

    /**
     * The qualifiers give a 320 by 480 dp medium-density screen, the small-screen case this test
     * covers.
     */
    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void showAddsBoundViewAndSlidesItAwayOnSmallScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        TestBanner banner = new TestBanner();
        assertTrue(banner.show(activity, container, ScrollDirection.UP));
        assertSame(banner.bound, container.getChildAt(0));
        // After 19 seconds of main-looper time the banner is still visible; 2 seconds later, 21 in
        // all, it is gone, so the hide runs between those two marks.
        ShadowLooper.idleMainLooper(19000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, banner.bound.getVisibility());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, banner.bound.getVisibility());
    }

    /** Once the ad closes, the paused item is sent to AudioService to play again, once. */
    @Test
    public void closedAdAsksAudioServiceToPlayPendingItemAgain() {
        Application app = RuntimeEnvironment.getApplication();
        AudioItem item = new AudioItem("a.mp3", "Chapter 1", "", Source.FILE);
        // These three static fields are what onAdClosed reads: the context to start the service
        // from, whether to resume, and the item to resume.
        InterstitialHelperBase.adContext = app;
        InterstitialHelperBase.resumeAfterAd = true;
        InterstitialHelperBase.pendingItem = item;
        new InterstitialAdListener(new InterstitialHelper()).onAdClosed();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("com.draralio.audio.bible.kjv.offline.audio.action.PLAY_IF_PAUSED", intent.getAction());
        assertEquals(AudioService.class.getName(), intent.getComponent().getClassName());
        assertSame(item, intent.getParcelableExtra("com.draralio.audio.bible.kjv.offline.extra.AUDIO_ITEM"));
        // All three fields are cleared after the service is started, so a second close finds
        // nothing to replay.
        assertNull(InterstitialHelperBase.pendingItem);
        assertNull(InterstitialHelperBase.adContext);
        assertFalse(InterstitialHelperBase.resumeAfterAd);
    }

    @Test
    public void closedAdWithoutPendingItemOrResumeStartsNothing() {
        // First pass: resume is on but nothing is pending, and the close must still clear
        // pendingPlayFlag.
        Application app = RuntimeEnvironment.getApplication();
        InterstitialHelperBase.adContext = app;
        InterstitialHelperBase.resumeAfterAd = true;
        InterstitialHelperBase.pendingPlayFlag = true;
        new InterstitialAdListener(new InterstitialHelper()).onAdClosed();
        assertFalse(InterstitialHelperBase.pendingPlayFlag);
        // Second pass: an item is pending but resume is off, so nothing may start, yet the context
        // is still cleared.
        InterstitialHelperBase.adContext = app;
        InterstitialHelperBase.resumeAfterAd = false;
        InterstitialHelperBase.pendingItem = new AudioItem("a.mp3", "Chapter 1", "", Source.FILE);
        new InterstitialAdListener(new InterstitialHelper()).onAdClosed();
        // The started-service queue is empty only if neither close started a service, so this one
        // check covers both passes.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(InterstitialHelperBase.adContext);
        // pendingItem is cleared here so the static value does not carry into later tests.
        InterstitialHelperBase.pendingItem = null;
    }
}
