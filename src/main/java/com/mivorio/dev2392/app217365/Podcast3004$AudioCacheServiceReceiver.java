/*
 * Routes the audio cache service's broadcasts into the Podcast3004 screen it holds. Status changes
 * and a finished cache load redraw the list. A downloaded or already-cached file that belongs to
 * the current playlist can start playback, and deleting such a file shows a toast. The receiver
 * reads the screen's playlist and audioService fields directly, and cancel and error broadcasts
 * are accepted but change nothing.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3004$AudioCacheServiceReceiver extends BroadcastReceiver {

	final Podcast3004 podcast;
	
	public Podcast3004$AudioCacheServiceReceiver(Podcast3004 podcast) {
		super();
		
		this.podcast = podcast;
	}


	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)
				|| "com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				
				// A null playlist is treated like a URI that is not in the list (-1), so autoplay
				// stays false and a file from another playlist never starts playing here.
				int trackIndex = podcast.playlist != null ? podcast.playlist.indexOfUri(fromUri) : -1;
				boolean autoplay = false;
				if (trackIndex != -1) {
					// The AUTOPLAY extra is read only once the file is known to be in this
					// playlist, and it defaults to false when the extra is absent.
					autoplay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
				}

				if (autoplay) {
					if (podcast.audioService != null) {
						// Hands the screen's playlist to the service before the PLAY intent, so
						// the TRACK_INDEX sent next counts positions in this playlist; if
						// audioService is null, the PLAY intent is still sent.
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.syncPlaylist();
						podcast.audioService.setRememberPosition(true);
					}
					
					Intent play = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
					play.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
					play.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					podcast.startService(play);
					podcast.startAudioService();
				}
			}
		}
		else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {

				if (podcast.playlist != null && podcast.playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(podcast, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
			// Only the named cache file triggers a reload, and LOADED broadcasts for any other
			// filename are ignored.
			if (filename != null && filename.equals("Podcast3004_cache.dat")) {
				
				podcast.startCacheLoadTask();

				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {

			// No action needed
		}
		else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {

			// No action needed
		}
	}
}
