/*
 * Parcelable creator that rebuilds a CacheItem from a Parcel and allocates CacheItem arrays of the
 * requested size.
 */
package com.mivorio.dev2392.app217365;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new CacheItem(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new CacheItem[size];
	}

}
