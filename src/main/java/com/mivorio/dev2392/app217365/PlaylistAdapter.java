/*
 * Binds each entry of a Playlist to a row view, and reads the cache status and saved position for
 * each URI from a CacheStore that can be swapped or cleared at any time. Both setters replace
 * their source and call notifyDataSetChanged, so the list redraws. getView then reads the playlist
 * and the store afresh for each row it draws, and reuses convertView when one is given.
 */
package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

/**
 * The rows of a podcast list: each episode's title, date and duration, its cache state (with
 * the saved position), and the current track in bold. The row layout has the TextViews
 * row_title, row_date, row_duration and row_status.
 */
public final class PlaylistAdapter extends BaseAdapter {
	private final Context context;
	private final int rowLayoutId;
	/**
	 * When null, getCount is 0 and getItem returns null; getView dereferences both the playlist
	 * and the item, so it needs a row that getCount reported.
	 */
	private Playlist playlist;
	/**
	 * The constructor stores the AudioCacheService here as a CacheStore; getView skips all status
	 * text while this is null.
	 */
	private CacheStore cacheStore;

	public PlaylistAdapter(Context context, Playlist playlist, AudioCacheService cache, int rowLayoutId) {
		this.context = context;
		this.playlist = playlist;
		this.cacheStore = cache;
		this.rowLayoutId = rowLayoutId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	/**
	 * Null while the cache service is not bound.
	 */
	public void setCacheStore(CacheStore store) {
		cacheStore = store;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayoutId, parent, false);
		AudioItem item = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.row_title);
		title.setText(item.getTitle());
		// Only the row at the playlist's current index is bold; a recycled row is reset to NORMAL
		// here.
		title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		// An unreadable or missing pubDate gives null and an empty date cell; a duration of 0 or
		// less likewise leaves its cell empty.
		Date date = DateParser.parse(item.getPubDate());
		((TextView) row.findViewById(R.id.row_date)).setText(date != null
				? android.text.format.DateFormat.getDateFormat(context).format(date) : "");
		((TextView) row.findViewById(R.id.row_duration)).setText(item.getDuration() > 0
				? TimeFormatter.formatSeconds(item.getDuration()) : "");
		String status = "";
		if (cacheStore != null) {
			CacheState state = cacheStore.getStatus(item.getUri());
			// A state other than NONE or READY shows its own label; otherwise a cached file shows
			// the DOWNLOADED label, and anything else stays empty.
			if (state != CacheState.NONE && state != CacheState.READY)
				status = state.getLabel(context);
			else if (cacheStore.isCached(item.getUri()))
				status = CacheState.DOWNLOADED.getLabel(context);
			int progress = cacheStore.getProgress(item.getUri());
			// The space is added only after a label, so a row with no label but a saved position
			// shows just the resume_at text; a progress of 0 adds nothing.
			if (progress > 0)
				status += (status.length() > 0 ? " " : "") + context.getString(R.string.resume_at, TimeFormatter.formatTime(progress));
		}
		((TextView) row.findViewById(R.id.row_status)).setText(status);
		return row;
	}
}
