/*
 * Shows download progress for the displayed episode by handling the file downloader's broadcasts.
 * Progress updates fill the status text and the download progress bar, while cancellation and
 * errors hide the bar and update the status. Each branch acts only when the broadcast URI equals
 * the activity's getCurrentFile(), and each ends by recomputing the download menu items. The
 * receiver works through the activity's fields, looking up downloadProgress lazily and storing it
 * back for reuse.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

public class Podcast2994_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast2994_Episode activity;

	public Podcast2994_Episode$FileDownloaderReceiver(Podcast2994_Episode activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS".equals(action)) {
			var download_uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (download_uri != null && download_uri.length() > 0 && download_uri.equals(this.activity.getCurrentFile())) {
				var progress_bytes = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.PROGRESS_BYTES", 0L);
				var total_bytes = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.TOTAL_BYTES", 0L);
				// A total of 0, which is also the value when the extra is missing, means the size
				// is unknown; then only the received amount is shown and the bar is left as it is.
				if (total_bytes > 0) {
					this.activity.showStatus(new StringBuilder("Downloading ").append(TimeFormatter.formatProgress(progress_bytes, total_bytes, this.activity.getString(R.string.progress_size_format_string))).toString());
					// Both byte counts go through the same conversion before reaching the bar,
					// whose max and progress are int values.
					int progress = TimeFormatter.toProgressValue(progress_bytes);
					int max = TimeFormatter.toProgressValue(total_bytes);
					if (this.activity.downloadProgress != null) {
					} else {
						this.activity.downloadProgress = (ProgressBar) this.activity.findViewById(R.id.download_progress);
					}
					if (this.activity.downloadProgress != null) {
						this.activity.downloadProgress.setMax(max);
						this.activity.downloadProgress.setProgress(progress);
						int visibility;
						// 0 is View.VISIBLE and 8 is View.GONE, so the bar shows while progress is
						// below max and hides once they are equal; e.g. 20 of 20 hides it.
						if (progress < max) {
							visibility = 0;
						} else {
							visibility = 8;
						}
						this.activity.downloadProgress.setVisibility(visibility);
					} else {
					}
				} else {
					// With an unknown total only the downloaded amount is formatted, with one
					// decimal place followed by a unit string.
					this.activity.showStatus(new StringBuilder("Downloading ").append(TimeFormatter.formatSize(progress_bytes, "%.1f %s")).toString());
				}
				this.activity.updateDownloadMenu();
			} else {
			}
		} else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED".equals(action)) {
			var download_uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (download_uri != null && download_uri.length() > 0 && download_uri.equals(this.activity.getCurrentFile())) {
				// Cancellation sets the CANCELLED label and hides the bar, so a half-filled bar
				// does not stay on screen.
				this.activity.updateStatus(CacheState.CANCELLED);
				if (this.activity.downloadProgress != null) {
				} else {
					this.activity.downloadProgress = (ProgressBar) this.activity.findViewById(R.id.download_progress);
				}
				if (this.activity.downloadProgress != null) {
					this.activity.downloadProgress.setVisibility(View.GONE);
				} else {
				}
				this.activity.updateDownloadMenu();
			} else {
			}
		} else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR".equals(action)) {
			var download_uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (download_uri != null && download_uri.length() > 0 && download_uri.equals(this.activity.getCurrentFile())) {
				var error_message = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
				// As in the cache receiver, a non-empty message is shown as "Error: " plus the
				// text; otherwise the ERROR label from CacheState is used.
				if (error_message != null && error_message.length() > 0) {
					this.activity.showStatus(new StringBuilder("Error: ").append(error_message).toString());
				} else {
					this.activity.updateStatus(CacheState.ERROR);
				}
				if (this.activity.downloadProgress != null) {
				} else {
					this.activity.downloadProgress = (ProgressBar) this.activity.findViewById(R.id.download_progress);
				}
				if (this.activity.downloadProgress != null) {
					this.activity.downloadProgress.setVisibility(View.GONE);
				} else {
				}
				this.activity.updateDownloadMenu();
			} else {
			}
		} else {
		}
	}
}
