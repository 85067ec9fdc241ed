package com.mivorio.dev2392.app217365;

import android.content.ComponentName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranks each activity by the weights of the records that chose it, the newest record counting in
 * full and each older one 0.95 times as much as the one after it, so the activity chosen most
 * often (and lately) comes first.
 */
final class DefaultActivitySorter implements ActivitySorter {

	private static final float WEIGHT_DECAY_COEFFICIENT = 0.95f;

	final ActivityPickerModel model;

	DefaultActivitySorter(ActivityPickerModel model) {
		this.model = model;
	}

	@Override
	public void sort(List<WeightedActivity> activities, List<HistoricalRecord> historicalRecords) {
		final Map<ComponentName, WeightedActivity> activitiesByName = new HashMap<ComponentName, WeightedActivity>();
		for (WeightedActivity activity : activities) {
			activity.weight = 0f;
			activitiesByName.put(new ComponentName(activity.resolveInfo.activityInfo.packageName,
					activity.resolveInfo.activityInfo.name), activity);
		}
		float recordWeight = 1f;
		for (int i = historicalRecords.size() - 1; i >= 0; i--) {
			final HistoricalRecord record = historicalRecords.get(i);
			final WeightedActivity activity = activitiesByName.get(record.activity);
			// Choices of apps that no longer take the intent are skipped and do not decay the rest.
			if (activity != null) {
				activity.weight += record.weight * recordWeight;
				recordWeight *= WEIGHT_DECAY_COEFFICIENT;
			}
		}
		// Stable, so activities of equal weight keep the package manager's order.
		Collections.sort(activities);
	}
}
