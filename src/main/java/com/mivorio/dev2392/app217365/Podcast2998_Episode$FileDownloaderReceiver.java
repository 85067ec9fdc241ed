/*
 * Relays file downloader broadcasts about the current track to the episode screen: progress text
 * and bar, cancellation and errors. Each branch first compares the FROM_URI extra with the current
 * item URL and ignores every other download. After a handled event the options menu is recomputed,
 * so the download, cancel and delete entries follow the new state.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2998_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast2998_Episode episode;

    public Podcast2998_Episode$FileDownloaderReceiver(Podcast2998_Episode episode) {
        super();
        this.episode = episode;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String str = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            // An empty URI is rejected because getCurrentItemUrl returns "" when no item is shown,
            // which would otherwise match.
            if (str != null && str.length() > 0 && str.equals(episode.getCurrentItemUrl())) {
                long longExtra = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.PROGRESS_BYTES", 0);
                long longExtra2 = intent.getLongExtra("com.mivorio.dev2392.app217365.extra.TOTAL_BYTES", 0);
                // A positive total shows progress against the total and sizes the bar from both
                // converted byte counts; showDownloadProgress hides the bar once progress reaches
                // the total. A total of 0 or less means the size is unknown, so only the bytes so
                // far are shown and the bar is left as it was.
                if (longExtra2 > 0) {
                    episode.setStatusText("Downloading " + TimeFormatter.formatProgress(longExtra, longExtra2, episode.getString(R.string.progress_size_format_string)));
                    episode.showDownloadProgress(TimeFormatter.toProgressValue(longExtra), TimeFormatter.toProgressValue(longExtra2));
                } else {
                    episode.setStatusText("Downloading " + TimeFormatter.formatSize(longExtra, "%.1f %s"));
                }
                episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (url != null && url.length() > 0 && url.equals(episode.getCurrentItemUrl())) {
                episode.showCacheStatus(CacheState.CANCELLED);
                episode.hideDownloadProgress();
                episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR".equals(action)) {
            String extra = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (extra != null && extra.length() > 0 && extra.equals(episode.getCurrentItemUrl())) {
                extra = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                // A null or empty message falls back to the generic ERROR label; otherwise the
                // message itself is shown.
                if (extra == null || extra.length() <= 0) {
                    episode.showCacheStatus(CacheState.ERROR);
                } else {
                    episode.setStatusText("Error: " + extra);
                }
                // The bar is hidden in both the cancel and error branches, so a partial bar does
                // not stay on screen after the download has ended.
                episode.hideDownloadProgress();
                episode.updateMenuVisibility();
            }
        }
    }
}
