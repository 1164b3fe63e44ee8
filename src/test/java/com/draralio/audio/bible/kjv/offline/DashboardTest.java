/*
 * Checks the main screen of book buttons under Robolectric: the button grid built from the
 * class-name array, the share and about menu items, and how home and back are handled. Each test
 * gets its activity from the shared controller's setup(), which runs it through create, start and
 * resume. Menu selections are fed in as dynamic proxies rather than real menu items.
 */
package com.draralio.audio.bible.kjv.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.andromo.widget.ScrollableDashboardLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own controller and a fresh
     * activity.
     */
    private final ActivityController<Dashboard_000> controller = Robolectric.buildActivity(Dashboard_000.class);

    /** A MenuItem of ActionBarSherlock's type that answers getItemId() and getActionProvider() from the given values. */
    static MenuItem menuItem(int id) {
        // Only getItemId gives an answer; every other method returns null. A method with a
        // primitive return type would make the proxy throw NullPointerException, so this works
        // only where the code under test calls getItemId or methods that return objects.
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] {MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? id : null);
    }

    @Test
    public void showsOneLabelledButtonPerBookAndTheAppName() {
        Dashboard_000 activity = controller.setup().get();
        ScrollableDashboardLayout grid = (ScrollableDashboardLayout) activity.findViewById(R.id.dashboard_layout);
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        // One class name per book, and the grid holds one button for each.
        assertEquals(65, classes.length);
        assertEquals(classes.length, grid.getChildCount());
        assertEquals("Book 1", ((Button) grid.getChildAt(0)).getText().toString());
        // Checks the labels of the first and the last button.
        assertEquals("Book 65", ((Button) grid.getChildAt(64)).getText().toString());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void shareItemCarriesTheAppSendIntent() throws Exception {
        Dashboard_000 activity = controller.setup().get();
        // A fresh menu from the library, which the activity fills through onCreateOptionsMenu.
        com.actionbarsherlock.internal.view.menu.MenuBuilder menu =
                new com.actionbarsherlock.internal.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
        assertNotNull(provider);
        assertNotNull(menu.findItem(R.id.about));
        // The provider hands its intent to the library's chooser model of the history file.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent sent = (Intent) getIntent.invoke(get.invoke(null, activity, "share_history.xml"));
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
    }

    @Test
    public void aboutItemOpensTheAboutDialog() {
        Dashboard_000 activity = controller.setup().get();
        assertTrue(activity.onOptionsItemSelected(menuItem(R.id.about)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Build 4.6.1/334", ((TextView) dialog.findViewById(R.id.build_version)).getText().toString());
        assertEquals("Copyright © 2016", ((TextView) dialog.findViewById(R.id.copyright)).getText().toString());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
        // In the About dialog the logo is hidden and the developer line is shown.
        assertEquals(View.GONE, dialog.findViewById(R.id.andromo_logo).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.app_developer).getVisibility());
    }

    @Test
    public void homeIsHandledOnTheDashboardAndOtherItemsAreNot() {
        Dashboard_000 activity = controller.setup().get();
        // Home returns true on this screen but does not finish the activity.
        assertTrue(activity.onOptionsItemSelected(menuItem(android.R.id.home)));
        assertFalse(activity.isFinishing());
        // Share is left to its action provider, so selecting it is not handled here.
        assertFalse(activity.onOptionsItemSelected(menuItem(R.id.share)));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Runs the rest of the lifecycle after back has finished the activity.
        controller.pause().stop().destroy();
    }
}
