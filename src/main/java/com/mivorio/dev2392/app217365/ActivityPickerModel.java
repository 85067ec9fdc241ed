/*
 * Keeps one shared model per name of the activities that can handle an intent, and tells
 * registered observers whenever that list changes. The list is ordered by a sorter that reads a
 * capped list of historical choice records. getInstance creates or reuses the model for a name
 * under a global lock, and on first use it queues LoadHistoryTask on a background executor.
 * chooseActivity and recordWeight append a record, which trims the history, queues
 * PersistHistoryTask and re-sorts. setIntent must fill the list before any index-based call, and
 * the per-instance state is guarded by lock.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

class ActivityPickerModel extends DataSetObservable {

	static final String TAG = ActivityPickerModel.class.getSimpleName();
	
	/**
	 * Guards modelsByName across every caller of getInstance.
	 */
	private static final Object LOCK = new Object();
	/**
	 * The name given to getInstance is both the registry key and the history file name passed to
	 * the constructor.
	 */
	private static final Map<String, ActivityPickerModel> modelsByName = new HashMap<String, ActivityPickerModel>();

	/**
	 * A single thread runs the load and persist tasks one at a time, in the order they were
	 * submitted.
	 */
	private static final Executor historyExecutor = Executors.newSingleThreadExecutor();
	
	final Object lock = new Object();
	final Context context;
	final String historyFileName;
	private final List<WeightedActivity> activities = new ArrayList<WeightedActivity>();
	final List<HistoricalRecord> historicalRecords = new ArrayList<HistoricalRecord>();
	private ActivitySorter sorter = new DefaultActivitySorter(this);
	private ReadyCheck chooserListener;
	/**
	 * History cap: trimHistory drops the oldest records beyond this count.
	 */
	private int historySize = 50;
	private Intent intent;
	
	private boolean historyReadPending = true;
	private boolean historyRead = false;
	boolean needsPersist = true;
	
	/**
	 * Created on the thread that first calls getInstance for a name, so that thread needs a
	 * Looper.
	 */
	final Handler handler = new Handler();

	private ActivityPickerModel(Context context, String historyFileName) {
		// The application context is kept because the model lives on in a static map after the
		// caller is gone.
		this.context = context.getApplicationContext();
		// For example, "share" becomes "share.xml" and "share.xml" stays unchanged; a null or
		// empty name is kept as is, so no file task is ever queued.
		if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
			this.historyFileName = historyFileName +  ".xml";
		} else {
			this.historyFileName = historyFileName;
		}
	}

	public static ActivityPickerModel getInstance(Context context, String name) {
		synchronized (LOCK) {
			ActivityPickerModel model = modelsByName.get(name);
			if (model == null) {
				model = new ActivityPickerModel(context, name);
				modelsByName.put(name, model);
			}
			
			synchronized (model.lock) {
				// Both flags start true, so the first call for a name queues the load; flipping
				// historyReadPending stops later calls from loading again.
				if (model.historyReadPending && model.needsPersist) {
					model.historyReadPending = false;
					model.historyRead = true;
					if (!TextUtils.isEmpty(model.historyFileName)) {
						historyExecutor.execute(new LoadHistoryTask(model));
					}					
				}
			}

			return model;
		}
	}
	
	/**
	 * Must run with history already marked read by getInstance, otherwise it throws.
	 */
	private boolean addHistoricalRecord(HistoricalRecord historicalRecord) {
		synchronized (lock) {
			final boolean added = historicalRecords.add(historicalRecord);
			if (added) {
				needsPersist = true;
				// Called while holding lock, which trimHistory needs because it takes no lock
				// itself.
				trimHistory();
				
				synchronized (lock) {
					if (!historyRead) {
						throw new IllegalStateException("No preceding call to #readHistoricalData");
					}
					if (needsPersist) {
						needsPersist = false;
						// A later getInstance can queue another load only after needsPersist is
						// set again.
						historyReadPending = true;
						if (!TextUtils.isEmpty(historyFileName)) {
							historyExecutor.execute(new PersistHistoryTask(this));
						}
					}
				}
				sortActivities();
			}
			return added;
		}
	}
	
	/**
	 * Hands the sorter the live activity list and a read-only view of the history, then notifies
	 * observers. It returns early when there is no sorter or no activity.
	 */
	final void sortActivities() {
		synchronized (lock) {
			if (sorter == null || activities.isEmpty()) {
				return;
			}			
			ActivitySorter original = sorter;
			Intent current = intent;
			original.sort(activities, Collections.unmodifiableList(historicalRecords));
			notifyChanged();
		}
		
	}
	
	/**
	 * Removes from the front, oldest first; for example, 53 records with a cap of 50 removes 3.
	 */
	final void trimHistory() {
		final List<HistoricalRecord> historicalRecords = this.historicalRecords;
		int recordCount = historicalRecords.size();
		final int trim = recordCount - historySize;
		if (trim <= 0) {
			return;
		}
		needsPersist = true;
		for (int i = 0; i < trim; i++) {
			historicalRecords.remove(0);
		}
	}
	
	public final int getActivityCount() {
		synchronized (lock) {
			return activities.size();
		}		
	}
	
	/**
	 * Matches by reference, not by equals, and returns -1 when the ResolveInfo is not in the list.
	 */
	public final int getActivityIndex(ResolveInfo activity) {
		final List<WeightedActivity> activities = this.activities;
		
		for (int i = 0, count=activities.size(); i < count; i++) {
			WeightedActivity model = activities.get(i);
			if (model.resolveInfo == activity) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * An index outside the list throws IndexOutOfBoundsException.
	 */
	public final ResolveInfo getActivity(int index) {
		synchronized (lock) {
			return activities.get(index).resolveInfo;
		}		
	}
		
	public final void setIntent(Intent intent) {
		synchronized (lock) {
			// Passing the same reference again keeps the current list and sends no notification.
			if (this.intent == intent) {
				return;
			}
			this.intent = intent;
			activities.clear();
			if (this.intent != null) {
				PackageManager pm = context.getPackageManager();
				List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
				int count = resolveInfo.size();
				for (int i = 0; i < count; i++) {
					final ResolveInfo ri = resolveInfo.get(i);
					activities.add(new WeightedActivity(this, ri));
				}
				sortActivities();
				// sortActivities returns without notifying when the list is empty, so observers
				// are told here instead.
				if (activities.isEmpty()) {
					notifyChanged();
				}
			} else {
				notifyChanged();
			}	
		}		
	}
	
	public final void setOnChooseActivityListener(ReadyCheck listener) {
		chooserListener = listener;
	}
	
	/**
	 * Builds an explicit copy of the current intent aimed at the chosen component. If a listener
	 * is set and isReady() returns true, it returns null and records nothing. Otherwise it records
	 * a weight of 1.0 and returns the copy.
	 */
	public final Intent chooseActivity(int index) {
		final WeightedActivity dataModel = activities.get(index);
		final ComponentName componentName = new ComponentName(dataModel.resolveInfo.activityInfo.packageName, 
				dataModel.resolveInfo.activityInfo.name);
		
		Intent pendingIntent = new Intent(intent);
		pendingIntent.setComponent(componentName);

		final ReadyCheck listener = chooserListener;
		if (listener != null) {
			Intent fireIntent = new Intent(pendingIntent);
            if (listener.isReady()) {                                                   
                return null;
            }
		}

		addHistoricalRecord(new HistoricalRecord(componentName, System.currentTimeMillis(), 1.0f));									
		
		return pendingIntent;
	}
	
	public final ResolveInfo getDefaultActivity() {
		synchronized (lock) {
			if (!activities.isEmpty()) {
				return activities.get(0).resolveInfo;
			}
		}
		return null;
	}
	
	/**
	 * The weight lifts the pick toward the top: with a top weight of 8 and a picked weight of 3 it
	 * is 8 - 3 + 5 = 10, and picking the top item itself gives 5. An empty list throws on the
	 * lookup of index 0.
	 */
	public final void recordWeight(int index) {
		final WeightedActivity dataModel = activities.get(index);
		final WeightedActivity defaultActivity = activities.get(0);
		final float weight;
		if (defaultActivity != null) {
			weight = defaultActivity.weight - dataModel.weight + 5f;
		} else {
			weight = 1.0f;
		}
		final ComponentName componentName = new ComponentName(dataModel.resolveInfo.activityInfo.packageName, 
				dataModel.resolveInfo.activityInfo.name);
		addHistoricalRecord(new HistoricalRecord(componentName, System.currentTimeMillis(), weight));	
	}
}
