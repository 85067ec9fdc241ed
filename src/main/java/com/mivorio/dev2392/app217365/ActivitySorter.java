package com.mivorio.dev2392.app217365;

import java.util.List;

/**
 * Orders the activities of an ActivityPickerModel, the one to offer first at index 0.
 */
interface ActivitySorter {

	/**
	 * historicalRecords are the past choices, oldest first; they are read-only here.
	 */
	void sort(List<WeightedActivity> activities, List<HistoricalRecord> historicalRecords);
}
