/*
 * Reacts to audio cache service broadcasts for the podcast list activity it holds. A status change
 * redraws the list. A finished or already-cached download whose URI is in the activity's playlist,
 * sent with the autoplay flag, hands that playlist to the audio service and starts the track at
 * that index. A deletion of a playlist item shows a toast, and loading the cache data file starts
 * a CacheRefreshTask and redraws the list. Cancel and error broadcasts are matched but trigger
 * nothing.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

	public class Podcast2994$AudioCacheServiceReceiver extends BroadcastReceiver {
		
		/**
		 * The activity whose playlist, services and list adapter every branch reads and writes;
		 * set once in the constructor.
		 */
		final Podcast2994 podcast;

		public Podcast2994$AudioCacheServiceReceiver(Podcast2994 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// Cache status is drawn by the list rows, so a redraw is all this branch needs;
				// there is no adapter before the playlist has been shown.
				BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
				// A missing or empty URI cannot be matched against the playlist, so the broadcast
				// is ignored.
				if (uri != null && uri.length() > 0) {
					// -1 means the URI is not in the activity's playlist; it stays -1 when no
					// playlist is loaded, so no playback starts.
					int index = -1;
					if (this.podcast.playlist != null)
						index = this.podcast.playlist.indexOfUri(uri);
					if (index != -1 && intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false)) {
						if (this.podcast.audioService != null) {
							// The playlist is attached before the PLAY intent is sent, so
							// TRACK_INDEX refers to the same list the activity used for
							// indexOfUri.
							this.podcast.audioService.setPlaylist(this.podcast.playlist);
							this.podcast.audioService.syncPlaylist();
							this.podcast.audioService.setRememberPosition(true);
						}
						Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
						playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", index);
						// Same player type value that bindAudioService and the play button send.
						playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
						this.podcast.startService(playIntent);
						// Binding is needed to get the service's state back; bindAudioService does
						// nothing when the activity is already bound or binding.
						this.podcast.bindAudioService();
					}
				}
			} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					int index = -1;
					if (this.podcast.playlist != null)
						index = this.podcast.playlist.indexOfUri(uri);
					if (index != -1) {
						Toast.makeText(this.podcast, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
				// Only this cache data file triggers a playlist refresh; LOADED broadcasts for
				// other file names are ignored.
				if (filename != null && filename.equals("Podcast2994_cache.dat")) {
					this.podcast.playlistLoadTask = new CacheRefreshTask(this.podcast);
					if (this.podcast.playlistLoadTask != null) {
						this.podcast.playlistLoadTask.execute();
					}
					BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
			}
		}
	}
