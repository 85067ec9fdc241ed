/*
 * Receives file downloader broadcasts and shows download progress, cancellation and errors on the
 * episode screen. Each branch acts only when the FROM_URI extra is non-empty and equals the
 * episode's current file. Progress updates write a status line and drive the download progress bar
 * shared with AudioCacheServiceReceiver, which hides that bar again after a cancel or an error.
 * Every handled broadcast ends by refreshing the download menu items through
 * updateDownloadControls.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3005_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every branch reads and writes; the receiver keeps no
     * state of its own.
     */
    final Podcast3005_Episode episode;

    public Podcast3005_Episode$FileDownloaderReceiver(Podcast3005_Episode episode) {
        this.episode = episode;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            // The length check keeps an empty URI from matching getCurrentFile, which returns an
            // empty value when no item sits at trackIndex.
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentFile()))) {
                long progressBytes = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.TOTAL_BYTES", 0L);
                // With a known total the text shows progress against it and the bar is updated;
                // with a total of 0 or less only the bytes so far are shown and the bar is left as
                // it is.
                if (totalBytes > 0L) {
                    episode.setStatusText("Downloading " +
                                    TimeFormatter.formatProgress(progressBytes, totalBytes,
                            episode.getString(R.string.progress_size_format_string)));
                    // Both byte counts go through the same conversion, so the bar's progress and
                    // max stay comparable.
                    int progress = TimeFormatter.toProgressValue(progressBytes);
                    int total = TimeFormatter.toProgressValue(totalBytes);
                    // Looked up on first use and kept in the activity field for later broadcasts.
                    if (episode.downloadProgress == null)
                        episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(total);
                        episode.downloadProgress.setProgress(progress);
                        // The bar hides itself once progress reaches the total, e.g. 5000 of 5000
                        // after conversion.
                        episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // The format takes a number with one decimal place and a text part.
                    episode.setStatusText("Downloading " +
                                    TimeFormatter.formatSize(progressBytes, "%.1f %s"));

                }
                // Download, cancel and delete items may change as the status moves on, so the menu
                // is refreshed after each progress step.
                episode.updateDownloadControls();
            }
        } else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentFile()))) {
                // The cancelled state replaces any progress text, and the bar is hidden below.
                this.episode.setStatus(CacheState.CANCELLED);
                if (episode.downloadProgress == null)
                    episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
                if (episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.updateDownloadControls();
            }
        } else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentFile()))) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                // A non-empty message from the downloader replaces the generic ERROR label, e.g.
                // "Error: timeout".
                if ((errorMessage != null) && (errorMessage.length() > 0))
                    episode.setStatusText("Error: " + errorMessage);
                else
                    episode.setStatus(CacheState.ERROR);
                // The bar is hidden after an error so a stale partial progress does not stay on
                // screen.
                if (episode.downloadProgress == null)
                    episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
                if (episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.updateDownloadControls();
            }
        }
    }
}
