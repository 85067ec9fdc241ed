/*
 * Pairs a resolved activity with a mutable float weight. Ordering, equality and hash use only the
 * weight, so two different activities with the same weight compare equal.
 */
package com.mivorio.dev2392.app217365;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedActivity implements Comparable {

	public final ResolveInfo resolveInfo;
	
	public float weight;
    
    final ActivityPickerModel model;
	
	public WeightedActivity(ActivityPickerModel model, ResolveInfo resolveInfo) {
        this.model = model;
		this.resolveInfo = resolveInfo;    
	}
	
	@Override
	public int compareTo(Object another) {
		// Sorts heavier first by subtracting raw bit patterns, which follow value order for
		// non-negative floats: this=1.0 (0x3F800000) against 2.0 (0x40000000) gives a positive
		// result.
		return Float.floatToIntBits(((WeightedActivity) another).weight) - Float.floatToIntBits(weight);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		WeightedActivity other = (WeightedActivity) obj;
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		return 31 + Float.floatToIntBits(weight);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the exact binary value of the float.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();
	}
}
