/*
 * Decides whether an activity shows home-as-up and caches the answer in the helper, so every later
 * call returns the first result, even for another activity or style.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;

public final class HomeAsUpHelper
{

    public HomeAsUpHelper()
    {
    }

    public final boolean shouldUseHomeAsUp(Activity activity, String dashboardStyle)
    {
        if(!homeAsUpResolved)
        {
            (new StringBuilder("shouldUseHomeAsUp called from ")).append(activity).toString();
            // Up is enabled unless dashboardStyle equals "none" and the activity names no parent.
            homeAsUpEnabled = !"none".equals(dashboardStyle) || ActivityHelper.getParentActivityName(activity) != null;
            homeAsUpResolved = true;
        }
        return homeAsUpEnabled;
    }

    /**
     * Meaningful only after homeAsUpResolved is set.
     */
    private boolean homeAsUpEnabled;
    private boolean homeAsUpResolved;
}
