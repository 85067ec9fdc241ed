/*
 * Turns the file downloader's progress, cancel and error broadcasts into status text, a download
 * progress bar and menu updates on the episode screen. Every branch acts only when the broadcast's
 * FROM_URI is non-empty and equals the screen's current track URL. The progress bar is found
 * lazily and kept in the screen's shared downloadProgress field, which the cache receiver also
 * hides when a download completes.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

   public class Podcast2996_Episode$FileDownloaderReceiver extends BroadcastReceiver {
      final Podcast2996_Episode episode;

      public Podcast2996_Episode$FileDownloaderReceiver(Podcast2996_Episode episode) {
         this.episode = episode;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
            if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
               String currentUrl = episode.getCurrentUrl();
               if (fromUri.equals(currentUrl)) {
                  // progressMax is used as the current value and totalSize as the maximum; both
                  // default to 0 when the extras are missing.
                  long progressMax = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.PROGRESS_BYTES", 0);
                  long totalSize = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.TOTAL_BYTES", 0);
                  String statusLine;
                  // A total of 0 is treated as an unknown size: only the amount so far is shown as
                  // text and the bar is left alone.
                  if (totalSize > 0) {
                     statusLine = "Downloading " + TimeFormatter.formatProgress(progressMax, totalSize, episode.getString(R.string.progress_size_format_string));
                     episode.setStatusText(statusLine);

                     // Both byte counts go through toProgressValue before reaching the int-based
                     // ProgressBar. The bar stays visible while the value is below the maximum and
                     // hides once they are equal, so a final broadcast with progress equal to
                     // total removes it.
                     int progressPercent = TimeFormatter.toProgressValue(progressMax);
                     int totalPercent = TimeFormatter.toProgressValue(totalSize);
                     if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                     }
                     if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(totalPercent);
                        episode.downloadProgress.setProgress(progressPercent);
                        boolean visible = (progressPercent < totalPercent);
                        episode.downloadProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
                     }
                  } else {
                     // formatSize gets a pattern with one decimal and a unit slot.
                     statusLine = "Downloading " + TimeFormatter.formatSize(progressMax, "%.1f %s");
                     episode.setStatusText(statusLine);
                  }
                  // Refreshing the menu lets updateMenuItems swap the download item for the cancel
                  // item once the cache reports DOWNLOADING.
                  episode.updateMenuItems();
               }
            }
                } else {
            if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED".equals(action)) {
               String cancelledUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
               if (cancelledUri != null && cancelledUri.length() > 0) {
                  String currentUrl = episode.getCurrentUrl();
                  if (cancelledUri.equals(currentUrl)) {
                     // A cancelled download shows the CANCELLED label and hides the bar, which
                     // would otherwise stay at its last value.
                     episode.setStatus(CacheState.CANCELLED);
                     if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                     }
                     if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                     }
                     episode.updateMenuItems();
                  }
               }
            } else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR".equals(action)) {
               String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
               if (fromUri != null && fromUri.length() > 0) {
                  if (fromUri.equals(episode.getCurrentUrl())) {
                     String errorMessage = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                     // A non-empty ERROR_MESSAGE is shown verbatim; otherwise setStatus shows the
                     // generic ERROR label.
                     if (errorMessage != null && errorMessage.length() > 0) {
                        episode.setStatusText("Error: " + errorMessage);
                     } else {
                        episode.setStatus(CacheState.ERROR);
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
      }
   }
