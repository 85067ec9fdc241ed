/*
 * Shows download progress for the episode screen's current track, based on file downloader
 * broadcasts. Each handled broadcast is ignored unless its FROM_URI equals the episode's current
 * URL. A progress update writes a byte-count status line, drives the lazily found download
 * progress bar and refreshes the download menu. Cancellation and errors set the status, hide that
 * bar and refresh the menu as well.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast2999_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * The activity whose status line, progress bar and menu this receiver updates.
	 */
	final Podcast2999_Episode episode;
	
	public Podcast2999_Episode$FileDownloaderReceiver(Podcast2999_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// An empty URI is skipped so that it cannot match the empty string getCurrentUrl
			// returns when no track is shown.
			if (url != null && url.length() > 0) {
				if (url.equals(this.episode.getCurrentUrl())) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.TOTAL_BYTES", 0);
					// A total of 0 means the size is unknown. Only the amount downloaded so far is
					// then shown, and the progress bar is left as it is.
					if (totalBytes > 0) {
						this.episode.showStatus("Downloading " + 
								TimeFormatter.formatProgress(progressBytes, totalBytes, episode.getString(R.string.progress_size_format_string)));
						
						// Byte counts are longs while ProgressBar takes ints, so both counts go
						// through the same helper before they are used.
						int progressInt = TimeFormatter.toProgressValue(progressBytes);
						int maxInt = TimeFormatter.toProgressValue(totalBytes);
	
						// The bar is looked up only once and then kept on the episode for the
						// other receivers to reuse.
						if (this.episode.downloadProgress == null) {
							this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
						}
						if (this.episode.downloadProgress != null) {
							this.episode.downloadProgress.setMax(maxInt);
							this.episode.downloadProgress.setProgress(progressInt);
							// The bar hides itself once the converted progress reaches the max.
							// For example, 500 of 500 gives GONE and 499 of 500 gives VISIBLE.
							this.episode.downloadProgress.setVisibility(progressInt < maxInt ? View.VISIBLE : View.GONE);
						}
					} else {
						// With no total, the size is formatted with a fixed pattern instead of the
						// localised progress_size_format_string used above.
						this.episode.showStatus("Downloading " + 
								TimeFormatter.formatSize(progressBytes, "%.1f %s"));
					}
					
					// refresh the download menu items
					this.episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(this.episode.getCurrentUrl())) {
					// CANCELLED shows the cache state's label, and the bar is hidden so that no
					// partial progress stays on screen.
					this.episode.updateStatus(CacheState.CANCELLED);
					
					// hide progress bar
					if (this.episode.downloadProgress == null) {
						this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
					}
					if (this.episode.downloadProgress != null) {
						this.episode.downloadProgress.setVisibility(View.GONE);
					}
					// refresh the download menu items
					this.episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(this.episode.getCurrentUrl())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
					// A non-empty service message is shown after "Error: ". Otherwise the generic
					// ERROR label is used.
					if (errorMessage != null && errorMessage.length() > 0) {
						this.episode.showStatus("Error: " + errorMessage);
					} else {
						this.episode.updateStatus(CacheState.ERROR);
					}
					// hide progress bar
					if (this.episode.downloadProgress == null) {
						this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
					}
					if (this.episode.downloadProgress != null) {
						this.episode.downloadProgress.setVisibility(View.GONE);
					}
					// refresh the download menu items
					this.episode.updateDownloadMenu();
				}
			}
		}
	}
}
