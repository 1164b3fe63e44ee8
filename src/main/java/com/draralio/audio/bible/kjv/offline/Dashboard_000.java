/*
 * An Android dashboard screen that builds its layout and action bar, then launches an activity
 * when one of its tiles is tapped. A tile's position among the dashboard layout's children selects
 * both its title and its target class name from two parallel string arrays. The action bar either
 * shows the app name or is themed by an index looked up from ActivityHelper and refreshed on each
 * start. Lifecycle callbacks are forwarded to LifecycleHelper, and on destroy the view tree is
 * detached from its drawables and emptied. Helpers can rescale a bitmap layer to the screen width
 * or height while keeping its aspect ratio.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.andromo.widget.ScrollableDashboardLayout;

import junit.framework.Assert;

public class Dashboard_000 
	extends SherlockActivity 
	implements View.OnClickListener, ClassNameSource {
	
	/**
	 * When true, onCreate shows the app name with home disabled and onStart skips updateActionBar;
	 * when false, a theme index is resolved and applied.
	 */
	private boolean useDefaultActionBar = true;

	private boolean showClassicItems = true;
	private boolean useRootView = true;
	private boolean showShareMenu = true;

	/**
	 * -1 means the theme index is not resolved yet; only the non-default action bar branch of
	 * onCreate fills it, and onStart passes it on.
	 */
	int activityIndex = -1;

    /**
     * Static, so one instance is shared by every instance of this activity.
     */
    private static HomeAsUpHelper layoutSettings = new HomeAsUpHelper();

	private ImageView backgroundImage;

	@Override
	public String [] getClassNamesArray (Context context) {
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	public int getClassNamesArrayResId () {
		return R.array.activity_000_classes;
	}

	/**
	 * Float math keeps the fraction until the final cast, e.g. a 400x300 drawable at width 1080
	 * gives 300*1080/400 = 810.
	 */
	private int getMaintainAspectHeight (Drawable drawable, int desiredWidth) {
		float intrinsicWidth = drawable.getIntrinsicWidth();
				
		// Calculate correct height to maintain aspect ratio
		return (int) (((float) drawable.getIntrinsicHeight()) * desiredWidth / intrinsicWidth);
	}

	/**
	 * For example, a 400x300 drawable at height 600 gives 400*600/300 = 800.
	 */
	private int getMaintainAspectWidth (Drawable drawable, int desiredHeight) {
		// Calculate correct width to maintain aspect ratio
		return (int) (((float) drawable.getIntrinsicWidth()) * desiredHeight / drawable.getIntrinsicHeight());
	}

	/**
	 * The layer must hold a BitmapDrawable because of the cast; horizontal fill wins over vertical
	 * fill, and with neither fill flag, or no action bar, the layer is left unchanged.
	 */
	private void restoreLayerAspectRatio (LayerDrawable layerDrawable, int layerId) {
        // Retrieve the background drawable
        BitmapDrawable bgDrawable = (BitmapDrawable) layerDrawable.findDrawableByLayerId(layerId);

		int gravity = bgDrawable.getGravity();
        
        // Equality against the whole mask means every fill bit must be set, so a centering gravity
        // does not count as a fill.
        boolean isHorizontalFill = ((gravity & Gravity.FILL_HORIZONTAL) == Gravity.FILL_HORIZONTAL);
        boolean isVerticalFill = ((gravity & Gravity.FILL_VERTICAL) == Gravity.FILL_VERTICAL);
        
        if (isHorizontalFill) {
        	DisplayMetrics metrics = new DisplayMetrics();
        	Display display = getWindowManager().getDefaultDisplay();

        	display.getMetrics(metrics);
        	
        	int scWidth = metrics.widthPixels;
        	
        	int desiredHeight = getMaintainAspectHeight(bgDrawable, scWidth);
        	setLayerBitmapScaled(layerDrawable, layerId, bgDrawable.getBitmap(), scWidth, desiredHeight, gravity);
        }
        
        else if (isVerticalFill) {
        	DisplayMetrics metrics = new DisplayMetrics();
        	Display display = getWindowManager().getDefaultDisplay();

        	display.getMetrics(metrics);
        	
        	ActionBar bar = getSupportActionBar();
        	
        	if (bar != null) {
        		int actionBarHeight = bar.getHeight();
        		
            	// The usable height excludes the action bar, e.g. 1920 pixels minus a 168 pixel
            	// bar gives 1752.
            	int scHeight = metrics.heightPixels - actionBarHeight;
            	
            	int desiredWidth = getMaintainAspectWidth(bgDrawable, scHeight);
            	setLayerBitmapScaled(layerDrawable, layerId, bgDrawable.getBitmap(), desiredWidth, scHeight, gravity);
        	}
        }
	}
	
	/**
	 * The scaled copy keeps the old gravity so it is positioned as before, and the layer is
	 * replaced only when scaling returned a bitmap.
	 */
	private void setLayerBitmapScaled (LayerDrawable layerDrawable, int layerId, Bitmap bmp, int desiredWidth, int desiredHeight, int gravity) {
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, desiredWidth, desiredHeight, true);

		if (scaled != null) {
        	BitmapDrawable scDrawable = new BitmapDrawable(getResources(), scaled);
        	scDrawable.setGravity(gravity);
        	layerDrawable.setDrawableByLayerId(layerId, scDrawable);
		}
	}
	
	/**
	 * Walks the tree depth first, dropping background callbacks so drawables stop referencing
	 * views; children must be visited before removeAllViews, or the loop would see no children.
	 */
	private void unbindDrawables (View view) {
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
		    backgroundImage.setBackgroundDrawable(null);
		    backgroundImage = null;
		}
		
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
	@Override
	public void onBackPressed () {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick (View v) {
		String msg = "onClick = " + v;
		
		String appPackageName = getPackageName();

		if (v != null) {
			// Only direct children of the dashboard layout are treated as tiles; clicks from other
			// views do nothing.
			if (v.getParent() instanceof ScrollableDashboardLayout) {
				// Retrieve title array
			    String [] titles = getResources().getStringArray(R.array.activity_000_titles);

			    // Retrieve class names array
				String [] classNames = getResources().getStringArray(R.array.activity_000_classes);
				
				ScrollableDashboardLayout dashboardLayout = (ScrollableDashboardLayout) findViewById(R.id.dashboard_layout);
				// The child index drives both arrays, so the third tile (index 2) opens
				// classNames[2] with titles[2], and both arrays must follow the order of the
				// tiles.
				int itemPosition = dashboardLayout.indexOfChild(v);
				
				// Verify that the item position is valid
				Assert.assertTrue("Calculated item position too large for number of items in activity_classes array.", itemPosition < classNames.length);

				// Retrieve title for the item
				String title = titles[itemPosition];
				
				if (itemPosition < classNames.length) {
					ActivityLauncher.startActivityByName(this, classNames [itemPosition], title);
				}
				
				else {
					String errorMsg = "index " + itemPosition + " out of range for activity class list.";
				}
		   }
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dashboard_000_layout);
		
		ViewStub stub = (ViewStub) findViewById(R.id.classic);
		// The null check lets layouts without the classic stub skip this block.
		if (stub != null) {
			stub.setLayoutResource(R.layout.andromo_dashboard_classic_items_000);
			// NO_ID leaves the inflated view with the id from its own layout.
			stub.setInflatedId(View.NO_ID);

			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}
		
		// Slide transition on Gingerbread and older
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		
		// Initialize default action bar
		ActionBar actionBar = getSupportActionBar();
	
		if (actionBar != null) {
			if (useDefaultActionBar) {
				ActivityHelper.setupActionBar(actionBar, true, false);
				ActivityHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
				
				actionBar.setHomeButtonEnabled(false);
			}
	
			else {
				if (activityIndex == -1) {
					activityIndex = ActivityHelper.getThemeId(this);
					
					String msg = "mActivityIndex: " + activityIndex;
				}
				
				// Whether home acts as up is decided by the shared HomeAsUpHelper for the
				// "classic" key.
				ActivityHelper.setupActionBar(actionBar, false, layoutSettings.shouldUseHomeAsUp(this, "classic"));

				ActivityHelper.applyTheme(this, actionBar, activityIndex);
			}
		}

		// Set up the root view
		if (useRootView) {
			// R.id.RootView must be a LinearLayout for this cast to succeed.
			LifecycleHelper.onCreate (this, (LinearLayout) findViewById(R.id.RootView));
		}
		
		ScreenHelper.applyTo(this);
		
	}

	@Override
	protected Dialog onCreateDialog (int id) {
		Dialog dialog;
		
		// Id 0 builds the About dialog; any other id falls back to the default handling.
		switch(id) {
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu){
		MenuInflater inflater = getSupportMenuInflater();
		
		if (showShareMenu) {
			inflater.inflate(R.menu.dashboard_options_menu, menu);
			
			MenuItem shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				// Set the history file and share intent on the provider.
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

				// The share intent is built once, when the menu is created.
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(ShareIntentFactory.createShareIntent(this));
				}
			}
		}

		// The default menu is inflated whether or not the share menu was added.
		inflater.inflate(R.menu.default_options_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy () {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();

		// The view tree is still reachable here after super.onDestroy, so its drawables can be
		// released before a collection is requested.
		unbindDrawables(findViewById(R.id.RootView));
		
		System.gc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		item.getItemId ();
		
		// ActivityHelper gets the first chance at the item; super runs only when it returns false.
		return ActivityHelper.handleOptionsItem(this, item) || 
			   super.onOptionsItemSelected (item);
	}

	@Override
	protected void onPause() {
		// The helper runs before super here, while resume, start and stop call super first.
		LifecycleHelper.onPause(this);
		
		super.onPause();
	}

	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		String msg = "dialog id: " + id;
	}
	
	@Override
	protected void onResume () {
		super.onResume();

		LifecycleHelper.onResume(this);
	}
	
	@Override
	protected void onStart () {
		super.onStart();
		
		if (!useDefaultActionBar) {
			// In themed mode the action bar is refreshed with the stored theme index on every
			// start.
			ActivityHelper.updateActionBar(getSupportActionBar(), activityIndex);
		}
		
		LifecycleHelper.onStart(this);
	}

	@Override
	protected void onStop () {
		super.onStop();
		LifecycleHelper.onStop(this);
	}
}
