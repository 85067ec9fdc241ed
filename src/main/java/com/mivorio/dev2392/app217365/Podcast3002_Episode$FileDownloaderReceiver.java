/*
 * Handles file downloader broadcasts for the episode's current file. Each branch first checks that
 * the URI extra equals the episode's current file, so downloads of other tracks do not touch the
 * screen. PROGRESS updates the status text and the shared download bar. CANCELLED and ERROR show a
 * status, hide the bar and refresh the download menu. The DOWNLOADED action is also in the filter,
 * but no branch handles it, so it changes nothing here.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3002_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast3002_Episode episode;

	public Podcast3002_Episode$FileDownloaderReceiver(Podcast3002_Episode episode) {
		super();
		this.episode = episode;
	}

	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				// Missing byte extras read as 0.
				long progressBytes = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.TOTAL_BYTES", 0);
				// A total of 0 (unknown or missing) skips the bar and shows only the bytes
				// received so far.
				if (totalBytes > 0) {
					episode.setStatusText("Downloading " + TimeFormatter.formatProgress(progressBytes, totalBytes, episode.getString(R.string.progress_size_format_string)));
					// ProgressBar takes ints while the byte counts are longs, so both counts go
					// through the same TimeFormatter.toProgressValue call before they set the
					// bar's max and progress.
					int scaledProgress = TimeFormatter.toProgressValue(progressBytes);
					int scaledTotal = TimeFormatter.toProgressValue(totalBytes);
					// The bar is looked up once and cached on the episode, where
					// hideDownloadProgress uses the same field.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}

					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(scaledTotal);
						episode.downloadProgress.setProgress(scaledProgress);
						// The bar hides itself once the scaled progress reaches the scaled total;
						// for example, 5 of 5 gives GONE and 3 of 5 stays VISIBLE.
						episode.downloadProgress.setVisibility(scaledProgress < scaledTotal ? View.VISIBLE : View.GONE);
					}

				} else {

					episode.setStatusText("Downloading " + TimeFormatter.formatSize(progressBytes, "%.1f %s"));
				}
				// The menu is refreshed on every progress broadcast, so the download and cancel
				// items follow the cache status while bytes arrive.
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				episode.showStatus(CacheState.CANCELLED);
				episode.hideDownloadProgress();
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				String error = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
				if (error != null && error.length() > 0) {
					episode.setStatusText("Error: " + error);
				} else {
					episode.showStatus(CacheState.ERROR);
				}

				episode.hideDownloadProgress();
				episode.updateDownloadMenu();
			}
		}

	}
}
