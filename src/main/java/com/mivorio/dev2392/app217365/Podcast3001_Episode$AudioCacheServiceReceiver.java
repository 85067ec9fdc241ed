/*
 * Relays audio-cache broadcasts to the episode screen it was built with, reading that screen's
 * fields and calling its update methods directly. Every branch except LOADED first checks that the
 * broadcast's URI equals episode.getCurrentUrl(), so events for other tracks are ignored. LOADED
 * instead matches the cache file name the screen saves under in onStop. A finished or
 * already-cached download hides the progress bar and refreshes the menus; when the AUTOPLAY extra
 * is true it also marks the item playing and starts the audio service. Deletion, cancellation,
 * errors and status changes update the status line.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3001_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	final Podcast3001_Episode episode;

	public Podcast3001_Episode$AudioCacheServiceReceiver(Podcast3001_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
			// If the caller passed a filename and it's for our file...
			if (filename != null) {
				// This is the same name onStop saves the cache under, so only this screen's cache
				// file refreshes the menus.
				if (filename.equals("Podcast3001" + "_cache.dat")) {
					episode.updateDownloadMenus();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			// Retrieve downloading file's URI
			String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// If the caller passed a URI and it's for us...
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					// ...refresh the download menus
					episode.updateDownloadMenus();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// Retrieve downloaded file's URI
			String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// If the caller passed a URI and it's for us...
			if (fromUri != null && fromUri.length() > 0) {
				// getCurrentUrl() returns an empty string when no item is loaded, and the length
				// check above rules out empty URIs, so nothing matches before a track is loaded.
				if (fromUri.equals(episode.getCurrentUrl())) {
					// ...show the download as complete
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
			    	episode.updateDownloadMenus();
					// AUTOPLAY defaults to false, so a broadcast without the extra only records
					// the file as downloaded.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
					if (autoplay) {
						// Start playing file to current location
						Intent play_intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
				        episode.setStatus(CacheState.PLAYING);
				        // The stored position changes only when the audio service is bound. With
				        // no service, seek_to stays -1 and only the status is written, which keeps
				        // any position saved earlier.
				        if (episode.audioCache != null && episode.playlist != null) {
				        	int seek_to;
				        	if (episode.audioService != null) {
				        		seek_to = episode.audioService.getPosition();
				        	} else {
				        		seek_to = -1;
				        	}
				        	if (seek_to != -1) {
				        		episode.audioCache.setProgressAndStatus(fromUri, seek_to, CacheState.PLAYING);
				        	} else {
				        		episode.audioCache.setStatus(fromUri, CacheState.PLAYING);
				        	}
				        }
				        play_intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", episode.trackIndex);
				        // Player type 2 is the value the audio-service receiver requires before it
				        // reacts to state changes for this screen.
				        play_intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
			            // startAudioService also binds to the service when this screen is not
			            // bound yet.
			            episode.startAudioService(play_intent);
					} else {
				        episode.setStatus(CacheState.DOWNLOADED);
				        if (episode.audioCache != null && episode.playlist != null) {
				        	int seek_to;
				        	if (episode.audioService != null) {
				        		seek_to = episode.audioService.getPosition();
				        	} else {
				        		seek_to = -1;
				        	}
				        	if (seek_to != -1) {
				        		episode.audioCache.setProgressAndStatus(fromUri, seek_to, CacheState.DOWNLOADED);
				        	} else {
				        		episode.audioCache.setStatus(fromUri, CacheState.DOWNLOADED);
				        	}
				        }
					}
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
			// Retrieve deleted file's URI
			String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// If the caller passed a URI and it's for us...
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					// The status line shows the deletion, and a runnable is posted to the screen's
					// handler 4.5 seconds later; the toast uses the activity as its context.
					episode.setStatusText(context.getString(R.string.status_deleted));
					if (episode.handler != null)
						episode.handler.postDelayed(new Podcast3001StateUpdateRunnable(this), 4500L);
					String toast_text = context.getString(R.string.downloaded_file_deleted);
					Toast.makeText(episode, toast_text, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
			// Retrieve cancelled file's URI
			String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// If the caller passed a URI and it's for us...
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					episode.setStatus(CacheState.CANCELLED);
			    	episode.updateDownloadMenus();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
			// Retrieve errored file's URI
			String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// If the caller passed a URI and it's for us...
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					String error_message = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
					if (error_message != null && error_message.length() > 0) {
						// A non-empty message replaces the generic label that CacheState.ERROR
						// would show.
						episode.setStatusText("Error: " + error_message);
					} else {
						episode.setStatus(CacheState.ERROR);
					}
			    	episode.updateDownloadMenus();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// This branch reads the URI from the FILE extra rather than FROM_URI.
			String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
			if (uri != null && uri.length() > 0) {
				if (uri.equals(episode.getCurrentUrl())) {
					String cacheStatus = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATUS");
					if (cacheStatus != null) {
				        // valueOf throws IllegalArgumentException if the STATUS extra is not the
				        // exact name of a CacheState constant.
				        CacheState convert = CacheState.valueOf(cacheStatus);
				        episode.setStatus(convert);
				    	episode.updateDownloadMenus();
					}
				}
			}
		}
	}

}
