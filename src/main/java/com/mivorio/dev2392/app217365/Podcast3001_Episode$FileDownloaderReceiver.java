/*
 * Shows download progress for the episode screen's track, driven by file-downloader broadcasts.
 * Each branch acts only when the FROM_URI extra equals the screen's current URL. Progress updates
 * write a "Downloading" status and size the progress bar when the total is known; cancel and error
 * hide the bar. Every matching branch ends by refreshing the download menu items.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3001_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast3001_Episode episode;

	public Podcast3001_Episode$FileDownloaderReceiver(Podcast3001_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS".equals(action)) {
			// Retrieve downloading file's URI
			String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// If the caller passed a URI and it's for us...
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					long bytesDone = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.PROGRESS_BYTES", 0L);
					long bytesTotal = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.TOTAL_BYTES", 0L);
					
					String sizeText;
					// A total of zero or less means the size is unknown, since the extra defaults
					// to 0. In that case only the bytes so far are shown and the bar is left as it
					// was.
					if (bytesTotal > 0) {
						sizeText = TimeFormatter.formatProgress(bytesDone, bytesTotal, episode.getString(R.string.progress_size_format_string));
						episode.setStatusText("Downloading " + sizeText);
						
						// Both counts go through the same conversion, so the bar's progress and
						// max stay on one scale.
						int progress = TimeFormatter.toProgressValue(bytesDone);
						int max = TimeFormatter.toProgressValue(bytesTotal);
						if (episode.downloadProgress == null)
							episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(max);
							episode.downloadProgress.setProgress(progress);
							// The bar hides itself once progress reaches max. For example,
							// 5,000,000 of 5,000,000 bytes converts to equal values, so a final
							// progress broadcast also clears the bar.
							episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
						}
					} else {
						// This format is fixed, unlike the resource string used when the total is
						// known.
						sizeText = TimeFormatter.formatSize(bytesDone, "%.1f %s");
						episode.setStatusText("Downloading " + sizeText);
					}

					episode.updateDownloadMenus();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED".equals(action)) {
			// Retrieve cancelled file's URI
			String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// If the caller passed a URI and it's for us...
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					episode.setStatus(CacheState.CANCELLED);
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
			    	episode.updateDownloadMenus();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR".equals(action)) {
			// Retrieve errored file's URI
			String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// If the caller passed a URI and it's for us...
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					String error_message = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
					if (error_message != null && error_message.length() > 0) {
						// A non-empty message replaces the generic error label.
						episode.setStatusText("Error: " + error_message);
					} else {
						episode.setStatus(CacheState.ERROR);
					}
					// The bar is looked up on first use and kept in the screen's field for later
					// broadcasts.
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
			    	episode.updateDownloadMenus();
				}
			}
		}
	}

}
