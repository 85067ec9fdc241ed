/*
 * Reacts to broadcasts from the audio cache service by updating the episode screen that created
 * it. onReceive picks a branch by action. LOADED is matched by cache file name. Every other branch
 * acts only when the broadcast's URI extra equals the episode's current file, so events for other
 * tracks are ignored. The branches call back into the episode's helpers to refresh the status
 * text, the download menu items and the progress bar. For finished downloads it also writes the
 * new status back into the cache service and can start playback.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast3002_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views, fields and service references every branch reads and changes; set once
	 * in the constructor.
	 */
	final Podcast3002_Episode episode;

	public Podcast3002_Episode$AudioCacheServiceReceiver(Podcast3002_Episode episode) {
		super();
		this.episode = episode;
	}

	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
			String cacheFilename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
			// LOADED carries a file name instead of a URI, and only the name the episode saves in
			// onStop refreshes the menu.
			if (cacheFilename != null && cacheFilename.equals("Podcast3002_cache.dat")) {
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// getCurrentFile returns an empty string when no track is shown, so the length test
			// keeps an empty extra from ever matching.
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				// DOWNLOADED and ALREADY_IN_CACHE are treated alike: hide the download bar,
				// refresh the menu, then either start playback or mark the file as downloaded.
				episode.hideDownloadProgress();
				episode.updateDownloadMenu();
				// A broadcast without the AUTOPLAY extra counts as false, so it only marks the
				// file downloaded.
				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
				if (autoPlay) {
					Intent startIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
					episode.showStatus(CacheState.PLAYING);
					if (uri != null && episode.cacheService != null && episode.playlist != null) {
						// With no audio service bound the position is -1, so only the status is
						// written and any stored progress for the file is kept.
						int seekPosition = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (seekPosition != -1) {
							episode.cacheService.setProgressAndStatus(uri, seekPosition, CacheState.PLAYING);
						} else {
							episode.cacheService.setStatus(uri, CacheState.PLAYING);
						}
					}

					// The PLAY intent names the shown track's index in the playlist;
					// startPlaybackService also binds the playback service if it is not yet bound.
					startIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", episode.currentTrack);
					startIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					episode.startPlaybackService(startIntent);
				} else {
					episode.showStatus(CacheState.DOWNLOADED);
					if (uri != null && episode.cacheService != null && episode.playlist != null) {
						int seekPosition = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (seekPosition != -1) {
							episode.cacheService.setProgressAndStatus(uri, seekPosition, CacheState.DOWNLOADED);
						} else {
							episode.cacheService.setStatus(uri, CacheState.DOWNLOADED);
						}
					}

				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// The deleted message stays on screen for 4500 ms before the refresher runs on
					// the episode's handler.
					episode.handler.postDelayed(new EpisodeStateRefresher(this), 4500);
				}

				// The episode activity is the toast's context, so the message appears over the
				// episode screen.
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fileToCancel = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (fileToCancel != null && fileToCancel.length() > 0 && fileToCancel.equals(episode.getCurrentFile())) {
				episode.showStatus(CacheState.CANCELLED);
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				String error = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
				if (error != null && error.length() > 0) {
					// An error text from the service is shown in preference to the generic ERROR
					// label.
					episode.setStatusText("Error: " + error);
				} else {
					episode.showStatus(CacheState.ERROR);
				}

				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String currentUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
			if (currentUri != null && currentUri.length() > 0 && currentUri.equals(episode.getCurrentFile())) {
				String statusValue = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATUS");
				if (statusValue != null) {
					// valueOf throws IllegalArgumentException unless the STATUS extra is the exact
					// name of a CacheState constant.
					CacheState newStatus = CacheState.valueOf(statusValue);
					episode.showStatus(newStatus);
					episode.updateDownloadMenu();
				}
			}
		}
	}
}
