/*
 * Turns broadcasts from the audio cache service into updates on the episode screen that built this
 * receiver. Every branch except LOADED first checks that the broadcast's URI equals the episode's
 * current URL, so events about other tracks are dropped. Most branches end with
 * updateDownloadMenu, so the download, cancel and delete options follow the new cache state. When
 * a download finishes or the file is already cached, it hides the progress bar and records the
 * status in the cache service, together with the audio service's position when one is bound. With
 * the autoplay extra set, it also starts playback through the episode's startPlaybackService.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast2999_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views, service references and helpers every branch reads and updates.
	 */
	final Podcast2999_Episode episode;
	
	public Podcast2999_Episode$AudioCacheServiceReceiver(Podcast2999_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED is matched on a file name, the same name the episode passes to saveCache in
		// onStop, rather than on a track URI, so the menu refreshes whatever track is shown.
		if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
			if (filename != null && filename.equals("Podcast2999_cache.dat")) {
				// refresh the download menu items
				this.episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// A missing or empty URI is ignored. getCurrentUrl returns an empty string when no
			// track is shown, and this length check keeps an empty extra from matching it.
			if (url != null && url.length() > 0) {
				if (url.equals(this.episode.getCurrentUrl())) {
					// refresh the download menu items
					this.episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action) 
				|| "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(this.episode.getCurrentUrl())) {
					// hide progress bar
					if (this.episode.downloadProgress == null) {
						this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
					}
					if (this.episode.downloadProgress != null) {
						this.episode.downloadProgress.setVisibility(View.GONE);
					}
					// refresh the download menu items
					this.episode.updateDownloadMenu();
					// AUTOPLAY is true for download-and-play requests, such as the DOWNLOAD intent
					// the episode sends for context item 11 when no cache service is bound.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
					if (autoPlay) {
						Intent intent2 = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
						this.episode.updateStatus(CacheState.PLAYING);
						if (url != null && this.episode.cacheService != null && this.episode.playlist != null) {
							// seekTo stays -1 when no audio service is bound. In that case only
							// the status is written, and any position already stored for the URL
							// is kept.
							int seekTo = -1;
							if (this.episode.audioService != null) {
								seekTo = this.episode.audioService.getPosition();
							}
							if (seekTo != -1) {
								this.episode.cacheService.setProgressAndStatus(url, seekTo, CacheState.PLAYING);
							} else {
								this.episode.cacheService.setStatus(url, CacheState.PLAYING);
							}
						}
						intent2.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", this.episode.trackIndex);
						// Player type 2 is the value this screen puts in all of its play intents,
						// and AudioServiceReceiver applies state changes only when they carry that
						// value.
						intent2.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
						this.episode.startPlaybackService(intent2);
			    	} else {
			    		// show download complete status
			    		this.episode.updateStatus(CacheState.DOWNLOADED);
			    		if (url != null && this.episode.cacheService != null && this.episode.playlist != null) {
							int seekTo = -1;
							if (this.episode.audioService != null) {
								seekTo = this.episode.audioService.getPosition();
							}
							if (seekTo != -1) {
								this.episode.cacheService.setProgressAndStatus(url, seekTo, CacheState.DOWNLOADED);
							} else {
								this.episode.cacheService.setStatus(url, CacheState.DOWNLOADED);
							}
						}
			    	}
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(this.episode.getCurrentUrl())) {
					// show deleted status
					this.episode.showStatus(context.getString(R.string.status_deleted));
					// The deleted notice stays on screen for 4500 ms before PlaybackStateUpdater
					// is run on the episode's handler.
					if (this.episode.handler != null)
						this.episode.handler.postDelayed(new PlaybackStateUpdater(this), 4500);
    	    		Toast.makeText(this.episode, 
    	    				context.getString(R.string.downloaded_file_deleted), 
    	    				Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(this.episode.getCurrentUrl())) {
					// show cancelled status
					this.episode.updateStatus(CacheState.CANCELLED);
					// refresh the download menu items
					this.episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(this.episode.getCurrentUrl())) {
					// show the error
					String errorMessage = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
					// A non-empty message from the service is shown after "Error: ". Otherwise the
					// generic ERROR label is shown.
					if (errorMessage != null && errorMessage.length() > 0) {
						this.episode.showStatus("Error: " + errorMessage);
					} else {
						this.episode.updateStatus(CacheState.ERROR);
					}
					// refresh the download menu items
					this.episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
			if (file != null && file.length() > 0) {
				// STATUS_CHANGE carries the URI in the FILE extra, not in FROM_URI.
				if (file.equals(this.episode.getCurrentUrl())) {
					String status = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATUS");
					if (status != null) {
						// STATUS must be the exact name of a CacheState constant, because valueOf
						// throws for any other text.
						CacheState state = CacheState.valueOf(status);
						this.episode.updateStatus(state);
						this.episode.updateDownloadMenu();
					}
				}
			}
		}
	}
}
