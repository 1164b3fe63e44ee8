/*
 * Treats a display at most 500 pixels tall as small, so a height of 480 gives true and 800 gives
 * false. A null context gives false.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    public static boolean isSmallScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (!(context == null || metrics == null)) {
            // An Activity reports its window's default display. Any other context uses its
            // resources' metrics, or, with no resources, a blank DisplayMetrics whose height is 0
            // and so counts as small.
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            } else {
                Resources res = context.getResources();
                metrics = new DisplayMetrics();
                if (res != null) {
                    metrics = res.getDisplayMetrics();
                }
            }
        }
        return context != null && metrics != null && metrics.heightPixels <= 500;
    }
}
