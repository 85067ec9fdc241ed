/*
 * Reacts to progress, cancel and error broadcasts from the file downloader for one
 * Podcast2997_Episode activity, which registers it in onStart and unregisters it in onStop. Each
 * handled action first ignores broadcasts whose FROM_URI differs from getCurrentUrl. It then
 * updates the status text, the download progress bar kept in the activity's field and the menu
 * items.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast2997_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast2997_Episode episode;

    public Podcast2997_Episode$FileDownloaderReceiver( Podcast2997_Episode activity ) {
        super();
        episode = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
    	String action = intent.getAction();
    	if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS".equals(action)) {
        	String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {    		
        		// Both byte counts default to 0; a total of 0 or less means the size is unknown,
        		// and only the received amount is shown.
        		long progressBytes = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.PROGRESS_BYTES", 0);
        		long totalBytes = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.TOTAL_BYTES", 0);
				if (totalBytes > 0) {
			    	episode.setStatusText("Downloading " + TimeFormatter.formatProgress(progressBytes, totalBytes, episode.getString(R.string.progress_size_format_string)));
					// Byte counts are long while ProgressBar takes int, so both go through the
					// same toProgressValue conversion and max and progress stay comparable.
					int progress = TimeFormatter.toProgressValue(progressBytes);
					int total = TimeFormatter.toProgressValue(totalBytes);
			    	if (episode.downloadProgress == null) {
			    		episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
			    	}
				    if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(total);
		                episode.downloadProgress.setProgress(progress);
		                // The bar hides itself once progress reaches total, for example 5 of 5
		                // converted units; below that it stays visible.
		                episode.downloadProgress.setVisibility(
		                		(progress < total) ? View.VISIBLE : View.GONE);
				    }
				} else {
			    	// With no known total, only the received bytes are formatted with the format
			    	// string "%.1f %s": one decimal place followed by a text part supplied by
			    	// formatSize.
			    	episode.setStatusText("Downloading " + TimeFormatter.formatSize(progressBytes, "%.1f %s"));
				}
			    // Menus are refreshed on every progress broadcast; updateMenuItems invalidates the
			    // menu only when a visibility actually changes.
			    episode.updateMenuItems();
			}
    	} else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED".equals(action)) {
        	String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
		    	// A cancelled download shows the CANCELLED label and hides the progress bar.
		    	episode.updateStatus(CacheState.CANCELLED);
		    	if (episode.downloadProgress == null) {
		    		episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		    	}
			    if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
			    }
			    episode.updateMenuItems();
			}
    	} else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR".equals(action)) {
        	String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
    			String errorMessage = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
		    	// As in the cache receiver, a non-empty message wins over the generic ERROR label;
		    	// the progress bar is hidden either way.
		    	if (errorMessage != null && errorMessage.length() > 0) {
			    	episode.setStatusText("Error: " + errorMessage);
		    	} else {
	    			episode.updateStatus(CacheState.ERROR);
		    	}
		    	if (episode.downloadProgress == null) {
		    		episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		    	}
			    if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
			    }
			    episode.updateMenuItems();
			}
    	}
	}
}
