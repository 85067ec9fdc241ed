/*
 * Reacts to broadcasts from the audio cache service on behalf of the Podcast2999 list activity. It
 * redraws the list when a download state changes or the cache index file loads. It shows a notice
 * when a deleted file belongs to the current playlist, and it starts playback once a download
 * requested with autoplay is ready. It reads the activity's package-visible playlist and
 * audioService fields directly, so it works only while the activity that registered it holds them.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast2999$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose list, playlist and services this receiver reads and drives.
	 */
	final Podcast2999 podcast;
	
	public Podcast2999$AudioCacheServiceReceiver(Podcast2999 inPodcast2999)
	{
		super();
		
		podcast = inPodcast2999;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// A status change only needs a redraw, because the adapter reads each row's cache state
		// when it draws.
		if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
			String displayMessage = null;
			String pathName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// A deletion is reported only when the removed URI is still in the current playlist,
			// so deletions of unrelated files stay silent.
			if (pathName != null && pathName.length() > 0) {
				if (podcast.playlist != null) {
					int index = podcast.playlist.indexOfUri(pathName);
					if (index != -1) {
						displayMessage = context.getString(R.string.downloaded_file_deleted);
					}
				}

				if (displayMessage != null) {
					Toast.makeText(podcast, displayMessage, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
			// Only the load of this activity's own cache file starts a cache sync, so loads made
			// for other screens are ignored.
			if (fileName != null && fileName.equals("Podcast2999_cache.dat")) {
				podcast.startCacheSync();
				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");

			if (uri != null && uri.length() > 0) {
				// AUTOPLAY is true only for downloads started through "download and play";
				// otherwise the download finishes without playing.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);

				int trackIndex = -1;
				if (podcast.playlist != null) {
					trackIndex = podcast.playlist.indexOfUri(uri);
				}

				if (trackIndex != -1 && autoplay) {
					// The service gets the current playlist before PLAY is sent, so TRACK_INDEX
					// points into the list the user sees.
					if (podcast.audioService != null) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.syncPlaylist();
						podcast.audioService.setRememberPosition(true);
					}

					Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
					playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					podcast.startService(playIntent);
					// Binding after starting the service lets the activity reach the service even
					// if it was not bound before.
					podcast.bindAudioService();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
		}
	}
}
