/*
 * Handles the audio cache service's broadcasts for the Podcast3001 screen. Status changes redraw
 * the list, deletions of playlist tracks show a toast, and loading Podcast3001_cache.dat starts a
 * PlaylistCacheRefreshTask. Autoplay after DOWNLOADED or ALREADY_IN_CACHE works like the
 * Podcast2995 receiver's, but also needs owner.isCachedFilePresent(uri) to be true.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3001$AudioCacheServiceReceiver extends BroadcastReceiver {

	final Podcast3001 owner;

	public Podcast3001$AudioCacheServiceReceiver(Podcast3001 owner) {
		this.owner = owner;
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		BaseAdapter adapter;
		String action;

		action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			adapter = (BaseAdapter) owner.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri;
			uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				int itemIndex = -1;
				if (owner.playlist != null) {
					itemIndex = owner.playlist.indexOfUri(uri);
				}
				// All three must hold: the URI is in the current playlist, AUTOPLAY is true
				// (default false), and isCachedFilePresent finds the file; if any fails, playback
				// is left alone.
				if (itemIndex != -1 && intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false)
						&& owner.isCachedFilePresent(uri)) {
					// A bound service is given the playlist first, so TRACK_INDEX refers to the
					// same list.
					if (owner.audioService != null) {
						owner.audioService.setPlaylist(owner.playlist);
						owner.audioService.syncPlaylist();
						owner.audioService.setRememberPosition(true);
					}
					// The received broadcast is no longer needed, so the intent variable is reused
					// for the outgoing PLAY request with the playlist index and PLAYER_TYPE 2.
					intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", itemIndex);
					intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					owner.startService(intent);
					owner.bindAudioService();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
			String uri;
			uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (owner.playlist != null) {
					int index = owner.playlist.indexOfUri(uri);
					if (index != -1) {
						Toast.makeText(owner, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
			// Only this screen's own cache file counts; the new task replaces any earlier one in
			// cacheLoadTask, and the list redraws at once.
			if (filename != null && filename.equals("Podcast3001_cache.dat")) {
				owner.cacheLoadTask = new PlaylistCacheRefreshTask(owner);
				if (owner.cacheLoadTask != null) {
					owner.cacheLoadTask.execute();
				}
				adapter = (BaseAdapter) owner.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
		}
	}
}
