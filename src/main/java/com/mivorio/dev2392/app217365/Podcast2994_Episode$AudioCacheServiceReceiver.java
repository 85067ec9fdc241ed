/*
 * Turns each broadcast from the audio cache service into updates on one Podcast2994_Episode
 * screen: status text, download menu, progress bar and, for auto-play downloads, a playback
 * request. Every branch except LOADED first checks that the broadcast URI equals the activity's
 * getCurrentFile(), so events for other episodes are dropped. The receiver keeps no state of its
 * own; it reads and writes the activity's package-visible fields (downloadProgress, handler,
 * trackIndex) and calls its methods. onStart registers it for these actions and onStop unregisters
 * it, so it only acts while the screen is started.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast2994_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Screen whose views and fields every branch updates; fixed at construction.
	 */
	final Podcast2994_Episode activity;

	public Podcast2994_Episode$AudioCacheServiceReceiver(Podcast2994_Episode activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
			var filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
			// LOADED is matched by cache file name rather than by URI; the name is the one the
			// activity passes to saveCache in onStop, so only this podcast's cache refreshes the
			// menu.
			if (filename != null && filename.equals("Podcast2994_cache.dat")) {
				this.activity.updateDownloadMenu();
			} else {
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			var download_uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// A null or empty URI never matches, and getCurrentFile returns "" when no track is
			// shown, so nothing happens before a track is displayed.
			if (download_uri != null && download_uri.length() > 0 && download_uri.equals(this.activity.getCurrentFile())) {
				this.activity.updateDownloadMenu();
			} else {
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			var download_uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (download_uri != null && download_uri.length() > 0 && download_uri.equals(this.activity.getCurrentFile())) {
				if (this.activity.downloadProgress != null) {
				} else {
					// The bar is looked up lazily and stored back into the activity field, so
					// later broadcasts and the downloader receiver reuse it.
					this.activity.downloadProgress = (ProgressBar) this.activity.findViewById(R.id.download_progress);
				}
				if (this.activity.downloadProgress != null) {
					this.activity.downloadProgress.setVisibility(View.GONE);
				} else {
				}
				this.activity.updateDownloadMenu();
				// AUTOPLAY defaults to false when absent, so a finished download only marks the
				// file DOWNLOADED unless the request asked for playback.
				var autoPlay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
				if (autoPlay) {
					// The request matches the ones playTrack builds: the shown track index and
					// player type 2, which AudioServiceReceiver also requires before it applies
					// state changes.
					Intent audio_intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
					this.activity.updateStatus(CacheState.PLAYING);
					// saveStatus records the status in the cache service, together with the
					// playback position when the audio service is bound and knows one.
					this.activity.saveStatus(download_uri, CacheState.PLAYING);
					audio_intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", this.activity.trackIndex);
					audio_intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					this.activity.startAudioService(audio_intent);
				} else {
					this.activity.updateStatus(CacheState.DOWNLOADED);
					this.activity.saveStatus(download_uri, CacheState.DOWNLOADED);
				}
			} else {
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
			var uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(this.activity.getCurrentFile())) {
				this.activity.showStatus(context.getString(R.string.status_deleted));
				if (this.activity.handler != null) {
					// The deleted status stays for 4.5 seconds before CacheStateUpdater runs on
					// the activity handler.
					this.activity.handler.postDelayed(new CacheStateUpdater(this), 4500);
				} else {
				}
				Toast.makeText(this.activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			} else {
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
			var download_uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (download_uri != null && download_uri.length() > 0 && download_uri.equals(this.activity.getCurrentFile())) {
				this.activity.updateStatus(CacheState.CANCELLED);
				this.activity.updateDownloadMenu();
			} else {
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
			var download_uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (download_uri != null && download_uri.length() > 0 && download_uri.equals(this.activity.getCurrentFile())) {
				var error_message = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
				if (error_message != null && error_message.length() > 0) {
					// A non-empty message from the service replaces the generic ERROR label; e.g.
					// a message of "timeout" shows "Error: timeout".
					this.activity.showStatus(new StringBuilder("Error: ").append(error_message).toString());
				} else {
					this.activity.updateStatus(CacheState.ERROR);
				}
				this.activity.updateDownloadMenu();
			} else {
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Status changes name the file under the FILE extra, not FROM_URI as the other actions
			// do.
			var uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
			if (uri != null && uri.length() > 0 && uri.equals(this.activity.getCurrentFile())) {
				var status_str = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATUS");
				if (status_str != null) {
					// valueOf needs the exact enum constant name and throws
					// IllegalArgumentException for any other string.
					var status = CacheState.valueOf(status_str);
					this.activity.updateStatus(status);
					this.activity.updateDownloadMenu();
				} else {
				}
			} else {
			}
		} else {
		}
	}
}
