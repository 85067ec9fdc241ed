/*
 * Maps each episode uri to an immutable CacheItem: every setter copies the stored item into a
 * builder, changes one field and puts the rebuilt item back. The listener is told only when the
 * status actually changes. The map is stored in two formats: a Parcel, used to pass it between
 * components, and a DataOutputStream file written by AudioCacheSaver and read back by
 * AudioCacheLoader. Each format's writer and reader must keep the same field order.
 */
package com.mivorio.dev2392.app217365;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries of one podcast, from uri to CacheItem. It travels whole to AudioCacheSaver
 * and back from AudioCacheLoader, and tells its listener of every status change.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {

	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			// Reads a count, then that many uri and item pairs, mirroring writeToParcel.
			for (int n = in.readInt(); n > 0; n--)
				map.items.put(in.readString(), new CacheItem(in));
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts from the stored item when there is one, so the fields not being set are kept.
	 */
	private CacheItemBuilder edit(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
	}

	@Override
	public CacheState getStatus(String fromUri) {
		return getItem(fromUri).getState();
	}

	@Override
	public String getPath(String fromUri) {
		return getItem(fromUri).title;
	}

	@Override
	public int getProgress(String fromUri) {
		return getItem(fromUri).size;
	}

	@Override
	public CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// Missing uris give CacheItem.empty() rather than null, so the getters below never need a
		// null check; hasItem tells the two cases apart.
		return item != null ? item : CacheItem.empty();
	}

	/**
	 * The uri's last segment, made unique by the uri's hash, e.g. "1a2b3c_episode1.wav".
	 */
	@Override
	public String getFileName(String fromUri) {
		String last = fromUri.substring(fromUri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		// toHexString has no minus sign, so a negative hash gives eight hex digits.
		return Integer.toHexString(fromUri.hashCode()) + "_" + last;
	}

	@Override
	public void setStatus(String fromUri, CacheState status) {
		CacheItemBuilder builder = edit(fromUri);
		CacheState old = builder.kind;
		builder.kind = status;
		items.put(fromUri, builder.build());
		// Setting the same status again stores it but sends no callback.
		if (listener != null && old != status)
			listener.onStatusChanged(fromUri, status);
	}

	@Override
	public void setPath(String fromUri, String toPath) {
		CacheItemBuilder builder = edit(fromUri);
		builder.title = toPath;
		items.put(fromUri, builder.build());
	}

	@Override
	public void setProgress(String fromUri, int progress) {
		CacheItemBuilder builder = edit(fromUri);
		builder.size = progress;
		items.put(fromUri, builder.build());
	}

	@Override
	public void setProgressAndStatus(String fromUri, int progress, CacheState status) {
		// Progress is stored first, so a listener reacting to the status change already sees the
		// new progress.
		setProgress(fromUri, progress);
		setStatus(fromUri, status);
	}

	@Override
	public void setComplete(String fromUri, boolean complete) {
		CacheItemBuilder builder = edit(fromUri);
		builder.enabled = complete;
		items.put(fromUri, builder.build());
	}

	@Override
	public String getTempPath(String fromUri) {
		// The cache directory joined with getFileName, the same path each time for the same uri.
		return new File(getCacheDirectory(), getFileName(fromUri)).getAbsolutePath();
	}

	@Override
	public boolean hasItem(String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override
	public String getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mivorio.dev2392.app217365/cache/audio").getAbsolutePath();
	}

	/**
	 * Completely downloaded.
	 */
	@Override
	public boolean isCached(String fromUri) {
		return getItem(fromUri).isComplete();
	}

	void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeInt(item.size);
			// The status is stored by enum name, so renaming a CacheState constant stops older
			// files from being read back by readFrom.
			out.writeUTF(item.kind.name());
			out.writeBoolean(item.enabled);
			// writeUTF takes no null, so every stored item needs a non-null title when the map is
			// saved.
			out.writeUTF(item.title);
		}
	}

	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// Reads fields in the exact order writeTo writes them: uri, size, status name, enabled
		// flag, title.
		for (int n = in.readInt(); n > 0; n--) {
			String uri = in.readUTF();
			CacheItemBuilder builder = new CacheItemBuilder();
			builder.size = in.readInt();
			builder.kind = CacheState.valueOf(in.readUTF());
			builder.enabled = in.readBoolean();
			builder.title = in.readUTF();
			map.items.put(uri, builder.build());
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			out.writeString(entry.getKey());
			entry.getValue().writeToParcel(out, flags);
		}
	}
}
