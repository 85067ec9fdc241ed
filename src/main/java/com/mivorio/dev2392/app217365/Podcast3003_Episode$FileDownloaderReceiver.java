/*
 * Turns download broadcasts into progress text, a progress bar and menu updates on the episode
 * screen. Each handled action carries a source URI. Only broadcasts for the URI of the track
 * currently shown are acted on, and a null or empty URI is dropped. Progress updates the status
 * text and the bar, while cancellation and errors hide the bar. All three paths end with
 * updateMenuItems, so the download, cancel and delete items follow the new cache state. The bar
 * view is looked up lazily into the activity's shared downloadProgress field.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3003_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast3003_Episode episode;
	
	public Podcast3003_Episode$FileDownloaderReceiver(Podcast3003_Episode activity)
	{
		episode = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS".equals(action)) {
        	String uriToDownload =
        			intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (uriToDownload != null && uriToDownload.length() > 0) {
				if (uriToDownload.equals(episode.getCurrentItemUrl())) {
		            long progress = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.PROGRESS_BYTES", 0);
		            long total = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.TOTAL_BYTES", 0);
		            // With a known total, the text shows progress against the total and the bar is
		            // scaled. With a total of 0 or an absent one, only the bytes received so far
		            // are shown, formatted by formatSize with one decimal place.
		            if (total > 0) {
		            	episode.setStatusMessage("Downloading " + TimeFormatter.formatProgress(progress, total, episode.getString(R.string.progress_size_format_string))); 
						// Both byte counts go through the same conversion, so the bar's max and
						// progress stay on one int scale.
						int progressTicks = TimeFormatter.toProgressValue(progress);
			            int totalTicks = TimeFormatter.toProgressValue(total);
			            if (episode.downloadProgress == null) {
			            	episode.downloadProgress=(ProgressBar)episode.findViewById(R.id.download_progress);
			            }
			            if (episode.downloadProgress != null) {
				            episode.downloadProgress.setMax(totalTicks);
				            episode.downloadProgress.setProgress(progressTicks);
				            // The bar hides once progress ticks reach total ticks, for example on
				            // the last chunk, so a finished download leaves no bar visible.
				            episode.downloadProgress.setVisibility(progressTicks < totalTicks ? View.VISIBLE : View.GONE);
			            }
		            } else {
		            	episode.setStatusMessage("Downloading " + TimeFormatter.formatSize(progress, "%.1f %s")); 
		            }
	                episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uriToDownload =
					intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (uriToDownload != null && uriToDownload.length() > 0) {
				if (uriToDownload.equals(episode.getCurrentItemUrl())) {
					episode.showStatus(CacheState.CANCELLED);
					if (episode.downloadProgress == null) {
						episode.downloadProgress=(ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR".equals(action)) {
            String uriToDownload =
                    intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (uriToDownload != null && uriToDownload.length() > 0) {
                if (uriToDownload.equals(episode.getCurrentItemUrl())) {
					String message = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
					// A message from the downloader is shown when present; only a null or empty
					// one falls back to the generic ERROR label.
					if (message != null && message.length() > 0) {
						episode.setStatusMessage("Error: " + message);
					} else {
						episode.showStatus(CacheState.ERROR);
					}
					if (episode.downloadProgress == null) {
						episode.downloadProgress=(ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
                }
            }
        }
    }
}
