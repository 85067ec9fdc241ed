/*
 * Relays the file downloader's progress, cancel and error broadcasts to the episode screen. Any
 * event whose FROM_URI differs from the current file is ignored. Progress writes a byte count into
 * the status line and drives the download progress bar, hiding the bar once progress reaches the
 * total. Cancel and error also hide the bar. Every matching event ends with updateDownloadItems,
 * so the options menu follows the download state.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3004_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Activity whose status text, progress bar and menu items this receiver updates.
     */
    final Podcast3004_Episode episode;

    public Podcast3004_Episode$FileDownloaderReceiver(Podcast3004_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS"
                .equals(action)) {
            final String uri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (uri != null && uri.length() > 0
                    && uri.equals(episode.getCurrentFile())) {
                // Both byte counts default to 0. A total of 0 or less means the size is unknown,
                // which sends control to the else branch that shows only the bytes received.
                long progress = intent
                        .getLongExtra(
                                "com.mivorio.dev2392.app217365.extra.PROGRESS_BYTES",
                                0);
                long total = intent
                        .getLongExtra(
                                "com.mivorio.dev2392.app217365.extra.TOTAL_BYTES",
                                0);
                if (total > 0) {
                    // The size text comes from formatProgress with the activity's format string
                    // resource, prefixed by a fixed "Downloading ".
                    episode.showStatus("Downloading "
                            + TimeFormatter.formatProgress(progress,
                            total, episode.getString(R.string.progress_size_format_string)));
                    // ProgressBar takes int values, so both long byte counts go through the same
                    // conversion before becoming max and progress.
                    int iProgress = TimeFormatter.toProgressValue(progress);
                    int iTotal = TimeFormatter.toProgressValue(total);
                    if (episode.downloadProgress == null)
                        episode.downloadProgress = (ProgressBar) episode
                                .findViewById(R.id.download_progress);
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(iTotal);
                        episode.downloadProgress.setProgress(iProgress);
                        // The bar stays visible while progress is below the total. Example: 5 of
                        // 10 keeps it shown; 10 of 10 hides it.
                        episode.downloadProgress
                                .setVisibility((iProgress < iTotal ? View.VISIBLE
                                        : View.GONE));
                    }
                } else {
                    // With no known total, only the received size is shown, formatted with one
                    // decimal and a unit.
                    episode.showStatus("Downloading "
                            + TimeFormatter.formatSize(progress, "%.1f %s"));
                }
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED"
                .equals(action)) {
            final String uri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (uri != null && uri.length() > 0
                    && uri.equals(episode.getCurrentFile())) {
                // Cancelling resets the status label and hides the bar so that no stale progress
                // stays on screen.
                episode.updateStatusText(CacheState.CANCELLED);
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode
                            .findViewById(R.id.download_progress);
                if (episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR"
                .equals(action)) {
            final String uri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (uri != null && uri.length() > 0
                    && uri.equals(episode.getCurrentFile())) {
                final String errorMessage = intent
                        .getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                // A non-empty downloader message is shown after "Error: ". Otherwise the generic
                // ERROR label is used.
                if (errorMessage != null && errorMessage.length() > 0)
                    episode.showStatus("Error: " + errorMessage);
                else
                    episode.updateStatusText(CacheState.ERROR);
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode
                            .findViewById(R.id.download_progress);
                if (episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.updateDownloadItems();
            }
        }
    }
}
