/*
 * Keeps the episode screen's menu, status line and download bar in step with the audio cache
 * service. Apart from LOADED, each broadcast acts only when its URI, or the FILE extra for
 * STATUS_CHANGE, equals getCurrentItemUrl. A finished download hides the bar, records DOWNLOADED
 * or PLAYING in the cache service, and on autoplay starts the displayed track through
 * startAndBindService. A deletion shows a message and a toast, and schedules a
 * ReceiverStateUpdater. Most paths end with updateMenuItems, so menu entries follow the new cache
 * state.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Passes cache service broadcasts to the episode screen. Broadcasts for any URL other than the
 * displayed item are ignored.
 */
public class Podcast3003_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * All state read or written here belongs to this activity.
	 */
	final Podcast3003_Episode episode;

	public Podcast3003_Episode$AudioCacheServiceReceiver(Podcast3003_Episode activity)
	{
		episode = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

		// Reacts only to loads of the file this screen saves under PREF_NAME.
		if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
			String loadedFile =
					intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
			if (loadedFile != null && loadedFile.equals(Podcast3003_Episode.PREF_NAME)) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			// DOWNLOADING only refreshes the menu; the bar itself is moved by the downloader's
			// PROGRESS broadcasts.
			String uriToDownload =
					intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (uriToDownload != null && uriToDownload.length() > 0) {
				if (uriToDownload.equals(episode.getCurrentItemUrl())) {
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uriToDownload =
					intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (uriToDownload != null && uriToDownload.length() > 0) {
				if (uriToDownload.equals(episode.getCurrentItemUrl())) {
					// The bar is looked up only while the field is null, then reused by later
					// broadcasts.
					if (episode.downloadProgress == null) {
						episode.downloadProgress=(ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
					// With autoplay, the status is recorded as PLAYING along with the service
					// position when bound, then playback of the displayed track starts. Without
					// autoplay, it is recorded as DOWNLOADED.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
					if (autoPlay)
					{
						// The launcher is built first but sent only after the status is recorded.
						Intent launcher = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
						episode.showStatus(CacheState.PLAYING);
                        // Nothing is stored when the cache service or the playlist is missing; the
                        // on-screen status is still shown.
                        if (uriToDownload != null && episode.cacheService != null
                                && episode.playlist != null) {
                            // -1 stands for "no bound service", so only the status is stored.
                            int progress = episode.audioService != null
                                    ? episode.audioService.getPosition() : -1;
                            if (progress != -1) {
                                episode.cacheService.setProgressAndStatus(uriToDownload,
                                        progress, CacheState.PLAYING);
                            } else {
                                episode.cacheService.setStatus(uriToDownload,
                                        CacheState.PLAYING);
                            }
                        }
						// The displayed track index is used directly, since the URI was already
						// matched to the displayed item.
						launcher.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", episode.currentTrack);
						launcher.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
						episode.startAndBindService(launcher);
					}
					else
					{
						// The same recording steps as the autoplay branch, but with DOWNLOADED and
						// no playback.
						episode.showStatus(CacheState.DOWNLOADED);
                        if (uriToDownload != null && episode.cacheService != null
                                && episode.playlist != null) {
                            int progress = episode.audioService != null
                                    ? episode.audioService.getPosition() : -1;
                            if (progress != -1) {
                                episode.cacheService.setProgressAndStatus(uriToDownload,
                                        progress, CacheState.DOWNLOADED);
                            } else {
                                episode.cacheService.setStatus(uriToDownload,
                                        CacheState.DOWNLOADED);
                            }
                        }
					}
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
            String uriToDownload =
                    intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (uriToDownload != null && uriToDownload.length() > 0) {
                if (uriToDownload.equals(episode.getCurrentItemUrl())) {
                	episode.setStatusMessage(context.getString(R.string.status_deleted));
                	// Without a handler, the deleted message stays up and no follow-up update is
                	// scheduled.
                	if (episode.handler != null) {
                		// After 4500 ms a ReceiverStateUpdater runs on the episode's handler,
                		// following the deleted message.
                		episode.handler.postDelayed(new ReceiverStateUpdater(this), 4500);
                	}
                    // The toast is shown whether or not a handler exists.
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uriToDownload =
					intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (uriToDownload != null && uriToDownload.length() > 0) {
				if (uriToDownload.equals(episode.getCurrentItemUrl())) {
					// Unlike the downloader's CANCELLED broadcast, this path leaves the download
					// bar as it is.
					episode.showStatus(CacheState.CANCELLED);
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// This action names its item in the FILE extra rather than FROM_URI, but the
			// comparison is the same.
			String fileName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
			if (fileName != null && fileName.length() > 0) {
				if (fileName.equals(episode.getCurrentItemUrl())) {
					String statusString = 
                            intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATUS");
					if (statusString != null) {
						// valueOf throws IllegalArgumentException for a name that isn't a
						// CacheState.
						CacheState status = CacheState.valueOf(statusString);
						// For example, a STATUS of "DOWNLOADED" shows CacheState.DOWNLOADED.
						episode.showStatus(status);
						episode.updateMenuItems();
					}
				}
			}
		} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentItemUrl())) {
					String message = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
					// The service's own message is shown when present; otherwise the generic ERROR
					// label.
					if (message != null && message.length() > 0) {
						// For example, the message "timeout" shows as "Error: timeout".
						episode.setStatusMessage("Error: " + message);
					} else {
						episode.showStatus(CacheState.ERROR);
					}
	                // The menu is refreshed in both cases.
	                episode.updateMenuItems();
				}
			}
		}
    }
}
