package com.mivorio.dev2392.app217365;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry: kind is its status, title the local file path, size the saved playback
 * position in ms, and enabled whether the file is completely downloaded. Build one with
 * CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {

	public static final Parcelable.Creator CREATOR = new CacheItemCreator();

	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	final int size;
	final CacheState kind;
	final boolean enabled;
	final String title;

	CacheItem(CacheItemBuilder builder) {
		size = builder.size;
		kind = builder.kind == null ? CacheState.NONE : builder.kind;
		enabled = builder.enabled;
		title = builder.title;
	}

	CacheItem(Parcel in) {
		size = in.readInt();
		kind = CacheState.valueOf(in.readString());
		enabled = in.readInt() != 0;
		title = in.readString();
	}

	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheState getState() {
		return kind;
	}

	public boolean isComplete() {
		return enabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(size);
		out.writeString(kind.name());
		out.writeInt(enabled ? 1 : 0);
		out.writeString(title);
	}
}
