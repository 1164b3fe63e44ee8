/*
 * The launcher is found by asking the package manager for this package's MAIN/LAUNCHER activity. A
 * screen named in the screen property is reached with the same grid lookup and click as
 * ScreensTest.clickBook, but performed on that launcher activity. The report goes to standard
 * output, and native graphics mode makes the drawn bitmap hold real pixels.
 */
package com.draralio.audio.bible.kjv.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app as a user would, under Robolectric (the README's start command; not a test):
 * the launcher activity from the manifest, then, with -Dscreen=AudioNNNNN, a click on that book's
 * dashboard button. Prints the texts and menu of the screen shown and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first match is taken; with no match, get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(launcher, launch).setup().get();

        // Without the property the launcher activity itself is reported.
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            // The player and cache services the screen binds, as the system would provide them.
            ScreensTest.bindServices();
            String[] classes = shown.getResources().getStringArray(R.array.activity_000_classes);
            ViewGroup grid = (ViewGroup) shown.findViewById(R.id.dashboard_layout);
            grid.getChildAt(Arrays.asList(classes).indexOf(screen)).performClick();
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(shown).getNextStartedActivity();
            // From here on, shown is the book's screen, so the report describes it and not the
            // dashboard.
            shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            ShadowLooper.idleMainLooper();
        }

        System.out.println("== " + shown.getClass().getSimpleName() + ": " + shown.getTitle());
        // The options menu is filled by calling onCreateOptionsMenu directly on a new
        // ActionBarSherlock MenuBuilder; an activity that is neither a SherlockActivity nor a
        // SherlockListActivity prints no menu lines.
        MenuBuilder menu = new MenuBuilder(shown);
        if (shown instanceof SherlockActivity) {
            ((SherlockActivity) shown).onCreateOptionsMenu(menu);
        } else if (shown instanceof SherlockListActivity) {
            ((SherlockListActivity) shown).onCreateOptionsMenu(menu);
        }
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        // Starting from the decor view covers the whole window, not only the content layout.
        View root = shown.getWindow().getDecorView();
        printTexts(root);

        // An exact 480 by 800 measure and a layout at the origin give the tree its size before
        // drawing; the bitmap has the same size, so the drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist or
        // FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * Walks depth-first, parent before children; a view that is not VISIBLE hides its whole
     * subtree, TextView subclasses such as Button print their labels too, and empty texts are
     * skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
