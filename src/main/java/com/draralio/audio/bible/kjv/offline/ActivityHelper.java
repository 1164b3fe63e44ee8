package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar, title and default options menu handling shared by the dashboard and the player
 * screens. A screen's index is its position in R.array.activity_000_classes; the title at the
 * same index of R.array.activity_000_titles is its book title.
 */
final class ActivityHelper {

    private ActivityHelper() {
    }

    /** The index of the activity's class in the dashboard's class list, or -1. */
    static int getThemeId(Activity activity) {
        String[] classNames = activity.getResources().getStringArray(R.array.activity_000_classes);
        String name = activity.getClass().getSimpleName();
        for (int i = 0; i < classNames.length; i++) {
            if (classNames[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The dashboard title at index, or the app name when the index is unknown. */
    static String getAppTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        if (index >= 0 && index < titles.length) {
            return titles[index];
        }
        return context.getString(R.string.app_name);
    }

    static void setupActionBar(ActionBar actionBar, boolean isRoot, boolean homeAsUp) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(!isRoot && homeAsUp);
        actionBar.setHomeButtonEnabled(!isRoot && homeAsUp);
    }

    static void setActionBarTitle(ActionBar actionBar, CharSequence title) {
        actionBar.setTitle(title);
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int index) {
        actionBar.setTitle(getAppTitle(activity, index));
    }

    /** Applies the index again when the screen comes back (onStart). */
    static void updateActionBar(ActionBar actionBar, int index) {
        if (actionBar != null && index >= 0) {
            actionBar.setTitle(getAppTitle(actionBar.getThemedContext(), index));
        }
    }

    /** The parent named in the manifest, or null. */
    static String getParentActivityName(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).parentActivityName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Handles the items of R.menu.default_options_menu and Home/Up.
     *
     * @return true if the item was handled
     */
    @SuppressWarnings("deprecation")
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!(activity instanceof Dashboard_000)) {
                    Intent intent = new Intent(activity, Dashboard_000.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                }
                return true;
            case R.id.about:
                activity.showDialog(0);
                return true;
            default:
                return false;
        }
    }
}
