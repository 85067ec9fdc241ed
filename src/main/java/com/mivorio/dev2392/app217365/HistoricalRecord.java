package com.mivorio.dev2392.app217365;

import android.content.ComponentName;

/**
 * One past choice: the chosen activity, when it was chosen, and the weight the choice adds to that
 * activity's rank.
 */
final class HistoricalRecord {

	final ComponentName activity;
	final long time;
	final float weight;

	HistoricalRecord(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	/**
	 * Records with the same activity, time and weight are equal, so a record read back from the
	 * history file matches the one the model still holds.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		HistoricalRecord other = (HistoricalRecord) obj;
		return activity.equals(other.activity) && time == other.time
				&& Float.floatToIntBits(weight) == Float.floatToIntBits(other.weight);
	}

	@Override
	public int hashCode() {
		return (31 * activity.hashCode() + (int) (time ^ (time >>> 32))) * 31 + Float.floatToIntBits(weight);
	}
}
