package com.draralio.audio.bible.kjv.offline;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

//
// Adapter for the activity list of an ActivityChooserView.
//

@SuppressWarnings("synthetic-access")
final class ActivityChooserAdapter extends BaseAdapter {

    /** Maximal activity count that shows all activities. */
    private static final  int     MAX_ACTIVITY_COUNT_UNLIMITED = Integer.MAX_VALUE;
    /** Default maximal activity count. */
    private static final  int     MAX_ACTIVITY_COUNT_DEFAULT = 4;
    
    /** Reference to the main owner of this ActivityChooserAdapter. */
    final ActivityChooserView chooserView;
    
    /** ListView's item view type for activities. */
    private static final int ITEM_VIEW_TYPE_ACTIVITY = 0;
    /** ListView's item view type for the "See all" item. */
    private static final int ITEM_VIEW_TYPE_FOOTER = 1;
    /** Number of view types reported to the ListView. */
    private static final int ITEM_VIEW_TYPE_COUNT = 3;
    
    /** The model storing and processing the activity choices. */
    private ActivityChooserModel dataModel;
    /** Whether to show the default activity. */
    private boolean showDefaultActivity;
    /** Whether to highlight the default activity. */
    private boolean highlightDefault;
    /** Whether to show the footer view. */
    private boolean showFooter;
    /** The maximal activity count to show before showing the see all option. */
    private int maxActivityCount = MAX_ACTIVITY_COUNT_DEFAULT;
    
    /**
     * Create a new instance.
     * @param context A reference to the parent ActivityChooserView.
     */
    ActivityChooserAdapter(ActivityChooserView context) {
        
        super();
        
        chooserView = context;
        showDefaultActivity = true;  // defaults
        highlightDefault = false;    // defaults
    }
    
    /**
     * Measure the width that this list view would have when showing all activities.
     * @return the widest measured item width.
     */
    public final int measureContentWidth() {
        
        // save the maximal activity count
        final int oldMaxActivityCount = maxActivityCount;
        
        // show all available activities
        maxActivityCount = MAX_ACTIVITY_COUNT_UNLIMITED;
        
        int contentWidth = 0;
        View itemView = null;
        // UNSPECIFIED specs let each row report its natural width.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = getCount();
        
        for (int i = 0; i < count; i++) {
            // The previous row view is handed back for reuse. With a null parent, the view is
            // inflated without layout params.
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }
        
        // restore the maximal activity count
        maxActivityCount = oldMaxActivityCount;
        
        return contentWidth;
    }

    /**
     * Sets the maximal number of items shown in the activity list.
     * @param count The maximum activity count.
     * @see com.draralio.audio.bible.kjv.offline.ActivityChooserAdapter#getMaxActivityCount()
     */
    public final void setMaxActivityCount(int count) {
        // Only an actual change triggers a list refresh.
        if (maxActivityCount != count) {
            maxActivityCount = count;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Sets a {@link com.draralio.audio.bible.kjv.offline.ActivityChooserModel}. After setting a model the
     * {@link com.draralio.audio.bible.kjv.offline.ActivityChooserAdapter} will be refreshed.
     * @param dataModel The model.
     */
    public final void setDataModel(ActivityChooserModel dataModel) {
        
        final ActivityChooserModel oldDataModel = chooserView.b.dataModel;
        
        // unregister from the current model.
        if (oldDataModel != null && chooserView.isShown()) {
            
            // Unregistering an observer that was never registered throws IllegalStateException,
            // which is ignored here.
            try
            {
                oldDataModel.unregisterObserver(chooserView.k);
            }
            catch(IllegalStateException exc) {
                // observer was not registered
            }
        }
        
        this.dataModel = dataModel;
        
        // register to the current model.
        if (dataModel != null && chooserView.isShown()) {
            // The observer is attached only while the chooser view is shown.
            dataModel.registerObserver(chooserView.k);
        }
        
        // refresh the list with the new data model
        notifyDataSetChanged();
    }
    
    /**
     * Sets whether to show the footer ("see all") item.
     * @param showFooter True to show the footer.
     */
    public final void setShowFooter(boolean showFooter) {
        // Only an actual change triggers a list refresh.
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Sets whether to show the default activity and whether to highlight it.
     * @param showDefaultActivity {@code true} to show the default activity, {@code false} not to.
     * @param highlightDefaultActivity {@code true} highlight the default activity, {@code false} not to.
     */
    public final void setDefaultActivityFlags(boolean showDefaultActivity, boolean highlightDefaultActivity) {
        
        // Only an actual change triggers a list refresh.
        if (this.showDefaultActivity != showDefaultActivity || this.highlightDefault != highlightDefaultActivity) {
            
            this.showDefaultActivity = showDefaultActivity;
            this.highlightDefault = highlightDefaultActivity;
            
            notifyDataSetChanged();
        }
    }
    
    /**
     * Returns the default activity.
     * @return The default activity's {@link ResolveInfo}.
     */
    public final ResolveInfo getDefaultActivity() {
        // Requires a data model to be set.
        return dataModel.getDefaultActivity();
    }
    
    /**
     * Returns the number of activities available.
     * @return The activity count.
     */
    public final int getActivityCount() {
        // Requires a data model to be set.
        return dataModel.getActivityCount();
    }
    
    /**
     * Returns the max number of activities displayed.
     * @return The maximum activity count.
     * @see #setMaxActivityCount(int)
     */
    public final int getMaxActivityCount() {
        return maxActivityCount;
    }
    
    /**
     * Returns the associated model.
     * @return The model.
     */
    public final ActivityChooserModel getDataModel() {
        return dataModel;
    }
    
    /**
     * Returns whether to show the default activity.
     * @return True if the default activity is shown.
     * @see #setDefaultActivityFlags(boolean, boolean)
     */
    public final boolean isShowDefaultActivity() {
        return showDefaultActivity;
    }

    /**
     * Gets the number of activites to be shown in the list.
     * @return The activity count.
     */
    @Override
    public final int getCount() {
        
        // Example: with 6 activities and a hidden default, the count is 5, capped at 4, plus the
        // footer, giving 5 rows. Requires a data model.
        int count = dataModel.getActivityCount();
        
        // leave out the default activity when it is not shown
        if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
            count--;
        }
        
        // The cap applies to activities only; the footer is added after it.
        count = Math.min(count, maxActivityCount);
        
        // additional entry for the footer
        if (showFooter) {
            count++;
        }
        
        return count;
    }
    
    /**
     * Gets an item at a desired position.
     * @param position The position of the item(row).
     * @return The item at the desired position.
     * @see com.draralio.audio.bible.kjv.offline.ActivityChooserAdapter#getItemId(int)
     */
    @Override
    public final Object getItem(int position) {
        
        // When the default activity is hidden, positions shift by one, so row 0 maps to model
        // index 1. The footer row has no item.
        int type = this.getItemViewType(position);
        int i;
        
        switch(type) {
            
            case 0:
                
                i = position;
                
                if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
                    i = position + 1;
                }
                
                return dataModel.getActivity(i);
                
            case 1:  return null;
            default: throw new IllegalArgumentException();
        }
    }
    
    /**
     * Gets the row id of a desired item in a given position.
     * @param position The position of the item(row).
     * @return The item id.
     * @see com.draralio.audio.bible.kjv.offline.ActivityChooserAdapter#getItem(int)
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }
    
    /**
     * Gets the view (row) type.
     * @param position Item position(row).
     * @return The type of the view.
     */
    @Override
    public final int getItemViewType(int position) {
        // The footer is always the last row, so its type depends on getCount().
        return (showFooter && (position == getCount() - 1)) ? ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_ACTIVITY;
    }
    
    /**
     * Gets the number of types of views to be returned by the adapter.
     * @return The view type count.
     */
    @Override
    public final int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }
    
    /**
     * Gets the desired type of a view to represent the current layout item.
     * @param position Item position(row).
     * @param convertView Reusable view.
     * @param parent Viewgroup.
     * @return View.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        
        int type = this.getItemViewType(position);
        
        switch(type) {
            
            default:
                
                throw new IllegalArgumentException();
                
            case ITEM_VIEW_TYPE_ACTIVITY:
                
                // A recycled view is reused only if it is an activity row; any other view is
                // inflated anew.
                if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                    
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                
                PackageManager packageManager = chooserView.s.getPackageManager();
                ImageView labelIcon = (ImageView) convertView.findViewById(R.id.abs__icon);
                
                // getItem already skips the hidden default, so position need not be adjusted here.
                ResolveInfo activity = (ResolveInfo) this.getItem(position);
                
                labelIcon.setImageDrawable(activity.loadIcon(packageManager));
                
                TextView label = (TextView) convertView.findViewById(R.id.abs__title);
                
                label.setText(activity.loadLabel(packageManager));
                
                // highlight the default activity
                if (ActivityChooserView.t) {
                    // Only row 0 can be the default, and only when it is shown and highlighting is
                    // on. Otherwise the activated state is cleared, because recycled views may
                    // still carry it.
                    if (showDefaultActivity && position == 0 && highlightDefault) {
                        convertView.setActivated(true);
                    }
                    else {
                        convertView.setActivated(false);
                    }
                }
                
                return convertView;
                
            case ITEM_VIEW_TYPE_FOOTER:
                
                // The footer reuses the list item layout and is marked by its view id. A recycled
                // footer keeps its text and skips inflation.
                if (convertView == null || convertView.getId() != ITEM_VIEW_TYPE_FOOTER) {
                    
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convertView.setId(ITEM_VIEW_TYPE_FOOTER);
                    
                    TextView title = (TextView) convertView.findViewById(R.id.abs__title);
                    
                    // The text is set only when the footer is inflated.
                    title.setText(chooserView.s.getString(R.string.activity_chooser_view_see_all));
                }
                
                return convertView;
        }
    }
}
