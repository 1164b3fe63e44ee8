package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A class for modeling the history of activity choices for an intent.
 */
class ActivityChooserModel extends DataSetObservable {

	/**
	 * Resolved activities including their weights.
	 */
	private final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();

	/** History of activity choice records. */
	final List<ActivityTimeWeight> history = new ArrayList<ActivityTimeWeight>();

	/** Sorts the activities based on the history. */
	private PlaylistListListener sorter = new DefaultHistorySorter(this, (byte) 0);

	/** Lock to guard the model. */
	final Object lock = new Object();

	/** The intent with which listed activities should be resolved. */
	private Intent intent;

	/** The number of history records to keep. */
	private int historySize = 50;

	/** The listener notified when an activity is chosen. */
	private ChooserListener listener;

	/** The application context of the model. */
	final Context appContext;

	/** The name of the xml file with the history. */
	final String historyFileName;

	/** Flag whether the history should be read. */
	private boolean stale = true;

	/** Flag whether the history has been read. */
	private boolean historyRead = false;

	/** Flag whether the choice history has changed. */
	boolean historyChanged = true;

	// Map from file name to singleton model instances.
	private static final Map<String, ActivityChooserModel> sInstances = new HashMap<String, ActivityChooserModel>();

	// Lock guarding access to sInstances; the internals of the model
	// are guarded by the model instance lock.
	private static final Object sInstancesLock = new Object();

	// Simple name of this class
	static final String TAG = ActivityChooserModel.class.getSimpleName();

	// Executor for the async tasks
	private static final Executor sExecutor = Executors.newSingleThreadExecutor();

	// Handler bound to the creating thread
	final Handler handler = new Handler();

	/**
	 * Gets the data model backed by the contents of the provided file with
	 * the activity history. A backed model is shared by all clients that specify
	 * the same file.
	 * 
	 * @param context Context for loading resources.
	 * @param historyFileName File name with the history data or null
	 *        if this model should not be backed by a file.
	 * @return The model.
	 */
	public static ActivityChooserModel getInstance(Context context, String historyFileName) {
		// All lookups and inserts share one lock, so callers passing the same file name always get
		// the same model. A null name is a valid HashMap key and gives a model with no file.
		synchronized (sInstancesLock) {
			ActivityChooserModel dataModel = sInstances.get(historyFileName);
			if (dataModel == null) {
				dataModel = new ActivityChooserModel(context, historyFileName);
				sInstances.put(historyFileName, dataModel);
			}
			// Ensures the history is read.
			synchronized (dataModel.lock) {
				// The history is loaded at most once per stale period. Clearing stale stops later
				// calls from queuing another load until a save marks it stale again.
				if (dataModel.stale && dataModel.historyChanged) {
					dataModel.stale = false;
					dataModel.historyRead = true;
					if (!TextUtils.isEmpty(dataModel.historyFileName)) {
						// Loading runs on the single-thread executor, so it stays ordered with
						// saves queued later from addHistoricalRecord.
						sExecutor.execute(new HistoryLoader(dataModel, (byte) 0));
					}
				}
			}
			return dataModel;
		}
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param context Context for loading resources.
	 */
	private ActivityChooserModel(Context context, String historyFileName) {
		// The model is held in a static map, so it keeps only the application context and never an
		// activity.
		appContext = context.getApplicationContext();
		// Example: "share_history" becomes "share_history.xml". A name already ending in ".xml",
		// an empty name or null is kept as given.
		if (!TextUtils.isEmpty(historyFileName)
				&& !historyFileName.endsWith(".xml")) {
			this.historyFileName = historyFileName + ".xml";
		} else {
			this.historyFileName = historyFileName;
		}
	}

	/**
	 * Sets an intent for which to choose an activity.
	 * 
	 * @param intent The intent.
	 */
	public final void setIntent(Intent intent) {
		synchronized (lock) {
			// This is a reference check. The same Intent object is a no-op, but an equal, distinct
			// Intent reloads the list.
			if (this.intent == intent) {
				return;
			}
			this.intent = intent;
			activities.clear();
			// Read the activity info for this intent.
			if (this.intent != null) {
				List<ResolveInfo> resolveInfos = appContext.getPackageManager()
						.queryIntentActivities(this.intent, 0);
				final int resolveInfoCount = resolveInfos.size();
				for (int i = 0; i < resolveInfoCount; i++) {
					ResolveInfo resolveInfo = resolveInfos.get(i);
					activities.add(new WeightedResolveInfo(this, resolveInfo));
				}
				// Sorting also notifies. A null intent or no resolved activities leaves the list
				// empty, and sortAndNotify skips empty lists, so those cases notify directly.
				if (activities.isEmpty()) {
					notifyChanged();
				} else {
					sortAndNotify();
				}
			} else {
				notifyChanged();
			}
		}
	}
	
	/**
	 * Returns the activity count.
	 * 
	 * @return The activity count.
	 */
	public final int getActivityCount() {
		synchronized (lock) {
			return activities.size();
		}
	}
	
	/**
	 * Returns the index of an activity in the activity list.
	 * 
	 * @param activity The activity.
	 * @return The index or -1 if no such activity exists.
	 */
	public final int indexOfActivity(ResolveInfo activity) {
		// Matches by reference, so only ResolveInfo objects obtained from this model are found.
		List<WeightedResolveInfo> activities = this.activities;
		final int activityCount = activities.size();
		for (int i = 0; i < activityCount; i++) {
			final ResolveInfo currentActivity = activities.get(i).resolveInfo;
			if (currentActivity == activity) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Gets the activity at the given index.
	 * 
	 * @param index The activity index.
	 * @return The activity.
	 */
	public final ResolveInfo getActivity(int index) {
		synchronized (lock) {
			return activities.get(index).resolveInfo;
		}
	}
	
	/**
	 * Chooses an activity to perform its task.
	 * 
	 * @param index An index of an activity to choose.
	 * @return An Intent for launching the activity, or null if the listener handled the choice.
	 */
	public final Intent chooseActivity(int index) {

		// An index outside 0 to getActivityCount() - 1 throws IndexOutOfBoundsException.
		WeightedResolveInfo chosenName = activities.get(index);

		ComponentName chosenComponent = new ComponentName(
				chosenName.resolveInfo.activityInfo.packageName,
				chosenName.resolveInfo.activityInfo.name);

		Intent choiceIntent = new Intent(intent);
		choiceIntent.setComponent(chosenComponent);

		if (listener != null) {
			// Gives the listener a chance to handle the choice.
			Intent choiceIntentCopy = new Intent(choiceIntent);
			// When the listener handles the choice, no history record is added and null is
			// returned.
			final boolean handled = listener.handleChoice();
			if (handled) {
				return null;
			}
		}

		// Each ordinary choice adds a record of weight 1.0.
		ActivityTimeWeight historyRecord = new ActivityTimeWeight(chosenComponent, System.currentTimeMillis(),
				1.0f);
		addHistoricalRecord(historyRecord);

		return choiceIntent;
	}

	/**
	 * Sets the listener to notify upon activity choice.
	 * 
	 * @param listener The listener or null.
	 */
	public final void setListener(ChooserListener listener) {
		this.listener = listener;
	}

	/**
	 * Gets the default activity.
	 * 
	 * @return The default activity or null.
	 */
	public final ResolveInfo getDefaultActivity() {
		synchronized (lock) {
			if (!activities.isEmpty()) {
				return activities.get(0).resolveInfo;
			}
		}
		return null;
	}

	/**
	 * Updates the choice history.
	 * 
	 * @param index The index of the activity to make the default.
	 */
	public final void updateWeight(int index) {
		WeightedResolveInfo ai = activities.get(index);
		WeightedResolveInfo future = activities.get(0);

		float weight = 1.0f;

		if (future != null) {
			// the new weight is set to the weight of the default activity
			// plus five points so the clicked one is the new default
			weight = (future.weight - ai.weight + 5.0f);
		}

		ComponentName chosenName = new ComponentName(
				ai.resolveInfo.activityInfo.packageName,
				ai.resolveInfo.activityInfo.name);
		ActivityTimeWeight historyRecord = new ActivityTimeWeight(chosenName, System.currentTimeMillis(), weight);
		addHistoricalRecord(historyRecord);
	}

	/**
	 * Removes outdated records from the list.
	 */
	final void trimHistory() {
		// The oldest records sit at index 0 and are dropped first, keeping the newest historySize
		// (50). Example: 53 records lose the first 3.
		List<ActivityTimeWeight> oldHistory = history;
		int recordsOverflow = oldHistory.size() - historySize;
		if (recordsOverflow > 0) {
			historyChanged = true;		
			for (int i = 0; i < recordsOverflow; i++) {
				oldHistory.remove(0);
			}
		}
	}

	/**
	 * Sorts the activities using the sorter and notifies any listeners.
	 */
	final void sortAndNotify() {
		synchronized (lock) {
			// With no sorter or an empty list, nothing is sorted and observers are not notified.
			if (sorter != null && !activities.isEmpty()) {
				PlaylistListListener cb = sorter;
				Intent i = intent;
				
				// The sorter gets a read-only view, so it can reorder activities but cannot alter
				// history records.
				cb.onListsChanged(activities, Collections.unmodifiableList(history));
				notifyChanged();
			}
		}
	}

	/**
	 * Adds a historical record.
	 * 
	 * @param historicalRecord The record to add.
	 * @return True if the record was added.
	 */
	private boolean addHistoricalRecord(ActivityTimeWeight historicalRecord) {
		synchronized (lock) {
			final boolean added = history.add(historicalRecord);
			if (added) {
				historyChanged = true;
				trimHistory();
				synchronized (lock) {
					// getInstance must have run first to set historyRead; otherwise adding a
					// record throws.
					if (!historyRead) {
						throw new IllegalStateException("No preceding call to #readHistoricalData");
					}
					if (historyChanged) {
						historyChanged = false;
						// Marking the model stale lets the next getInstance queue a reload after
						// this save.
						stale = true;
						if (!TextUtils.isEmpty(historyFileName)) {
							// The save goes to the same single-thread executor, so it runs after
							// any earlier queued load.
							sExecutor.execute(new HistorySaver(this, (byte) 0));
						}
					}
				}
				// Re-sorting after trimming makes the order reflect only the records that were
				// kept.
				sortAndNotify();
			}
			return added;
		}
	}
}
