package com.mivorio.dev2392.app217365;

import android.content.Context;

/**
 * State of one audio file in the cache, as shown in the lists and the episode status line. It is
 * sent in broadcasts by name(), so receivers turn it back with valueOf.
 */
public enum CacheState {
	NONE(R.string.cache_state_none),
	QUEUED(R.string.cache_state_queued),
	DOWNLOADING(R.string.cache_state_downloading),
	DOWNLOADED(R.string.cache_state_downloaded),
	STREAMING(R.string.cache_state_streaming),
	PLAYING(R.string.cache_state_playing),
	PAUSED(R.string.cache_state_paused),
	STOPPED(R.string.cache_state_stopped),
	CANCELLED(R.string.cache_state_cancelled),
	ERROR(R.string.cache_state_error),
	READY(R.string.cache_state_ready);

	private final int labelId;

	CacheState(int labelId) {
		this.labelId = labelId;
	}

	/**
	 * The text shown for this state, e.g. "Downloading" or "Paused".
	 */
	public String getLabel(Context context) {
		return context.getString(labelId);
	}
}
