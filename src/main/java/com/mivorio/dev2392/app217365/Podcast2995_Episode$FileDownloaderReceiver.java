/*
 * Shows file downloader broadcasts for the episode's current URI in the status text and the
 * download progress bar. PROGRESS writes a size-based message and sets the bar's maximum and
 * progress. CANCELLED and ERROR set the status and hide the bar. Each matched event then calls
 * updateMenuItems so the download, cancel and delete actions follow the new state. Broadcasts
 * whose FROM_URI is missing, empty or for another track are ignored.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast2995_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast2995_Episode episode;

    public Podcast2995_Episode$FileDownloaderReceiver(Podcast2995_Episode episode) {
        this.episode = episode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS".equals(action)) {
            final String fromUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(episode.getCurrentUri()))) {
                final long progressBytes = intent.getLongExtra(
                        "com.mivorio.dev2392.app217365.extra.PROGRESS_BYTES", 0);
                final long totalBytes = intent.getLongExtra(
                        "com.mivorio.dev2392.app217365.extra.TOTAL_BYTES", 0);

                // A total of 0, whether from an unknown length or a missing extra, leaves no
                // fraction to show. The else branch then reports only the bytes received and
                // leaves the bar untouched.
                if (totalBytes > 0) {
                    episode.setStatusMessage("Downloading "
                                    + TimeFormatter
                                    .formatProgress(
                                            progressBytes,
                                            totalBytes,
                                            episode.getString(R.string.progress_size_format_string)));

                    // Both byte counts go through the same conversion, so the bar's ratio follows
                    // the byte ratio. When progress reaches max, as on a final broadcast where
                    // progressBytes equals totalBytes, the bar is hidden instead of left full.
                    final int progress = TimeFormatter.toProgressValue(progressBytes);
                    final int max = TimeFormatter.toProgressValue(totalBytes);

                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode
                                .findViewById(R.id.download_progress);
                    }

                    // The maximum is set before the progress, so the new progress is taken against
                    // the current total rather than the previous one.
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(max);
                        episode.downloadProgress.setProgress(progress);

                        episode.downloadProgress
                                .setVisibility(progress >= max ? View.GONE
                                        : View.VISIBLE);
                    }
                } else {
                    // formatSize gets an explicit pattern with one decimal and a unit, because
                    // this path has no total to put into the progress_size_format_string resource.
                    episode.setStatusMessage("Downloading "
                                    + TimeFormatter.formatSize(progressBytes, "%.1f %s"));
                }

                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(episode.getCurrentUri()))) {
                // The bar may still be visible from the last PROGRESS event, so it is hidden here
                // as well as in the ERROR branch.
                episode.setStatus(CacheState.CANCELLED);

                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode
                            .findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR".equals(action)) {
            final String fromUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(episode.getCurrentUri()))) {
                final String errorMessage = intent
                        .getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");

                // As in the cache receiver, the sender's message is shown when it has text,
                // otherwise the generic ERROR label.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusMessage("Error: " + errorMessage);
                } else {
                    episode.setStatus(CacheState.ERROR);
                }

                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode
                            .findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateMenuItems();
            }
        }
    }
}
