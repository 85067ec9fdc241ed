/*
 * Runs in the background to bring each playlist item's cache entry in line with the audio service
 * and storage state. The result is a Boolean saying whether any entry was changed. On the UI
 * thread, a true result makes the list adapter redraw. The work needs both the playlist and the
 * cache service. The loops check for cancellation on each item, so a cancel can leave the entries
 * partly updated.
 */
package com.mivorio.dev2392.app217365;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
  public CacheSyncTask2(final Podcast2999 pActivity) {
    podcast = pActivity;
  }

  protected Object doInBackground(final Object[] pParams) {
    boolean changed = false;

    if (podcast.playlist != null && podcast.cacheService != null) {
      // The complete flag of a cached item survives only when this value is true and the podcast
      // reports the URL as downloaded.
      final boolean offline = StorageUtils.isStorageReadable();
      final boolean autoDownload = StorageUtils.isStorageWritable();

      if (podcast.audioService != null) {
        // see if we're playing something
        final boolean hasPlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());

        // get the current audio item
        AudioItem currentItem;

        if (hasPlaylist) {
          currentItem = podcast.audioService.getCurrentItem();
        } else {
          // With a different playlist in the service, an empty item stands in, so no entry in the
          // loop counts as current.
          currentItem = AudioItem.empty();
        }

        // for each result in the library
        final int numItems = podcast.playlist.size();
        for (int itemIndex = 0; itemIndex < numItems && !isCancelled(); ++itemIndex) {
          final AudioItem nextItem = podcast.playlist.getItem(itemIndex);
          if (nextItem != null) {
            final String url = nextItem.getUri();

            // determine if this is the current item
            boolean isCurrent = false;
            if (nextItem.isSameItem(currentItem)) {
              isCurrent = true;
            }

            // check whether it's cached
            if (podcast.cacheService.hasItem(url)) {
              // get the state
              final CacheItem cacheItem = podcast.cacheService.getItem(url);
              // Example: a complete item survives if storage is readable and the item is
              // downloaded. If either check fails, setComplete(url, false) clears it and marks a
              // change.
              if (cacheItem.isComplete()) {
                boolean cacheNew = false;
                if (offline && podcast.isDownloaded(url)) {
                  cacheNew = true;
                }
                if (!cacheNew) {
                  podcast.cacheService.setComplete(url, false);
                  changed = true;
                }
              }

              // The state is read from the cacheItem fetched above, before any status change in
              // this pass.
              final CacheState state = cacheItem.getState();

              // reset auto-download media
              if (autoDownload && state == CacheState.QUEUED) {
                // A queued entry is restarted as a download only if it is downloadable and not a
                // local track, and only when storage is writable.
                if (nextItem.isDownloadable()) {
                  if (!nextItem.getTrackType().isLocal()) {
                    // not auto-download queued
                    podcast.cacheService.startDownload(nextItem.getUri(), false, false);
                  }
                }
              } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                // A playing or streaming entry that is not the service's current item is set to
                // STOPPED.
                if (!hasPlaylist || !isCurrent) {
                  podcast.cacheService.setStatus(url, CacheState.STOPPED);
                  changed = true;
                }
              }
            }

            // update the current item's state
            if (hasPlaylist && isCurrent) {
              // The current item is then forced to STREAMING, PLAYING or PAUSED from the live
              // service state. A stopped service leaves it unchanged.
              if (podcast.audioService.isPlaying()) {
                if (podcast.audioService.isStreaming()) {
                  podcast.cacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                } else {
                  podcast.cacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              } else if (podcast.audioService.isPaused()) {
                podcast.cacheService.setStatus(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      } else {
        // nothing is playing, so only the new flags need checking
        final int numItems = podcast.playlist.size();
        // With no audio service there is no current item, so only the complete flags are checked,
        // using the same rule as above.
        for (int itemIndex = 0; itemIndex < numItems && !isCancelled(); ++itemIndex) {
          final AudioItem nextItem = podcast.playlist.getItem(itemIndex);
          if (nextItem != null) {
            final String url = nextItem.getUri();
            if (podcast.cacheService.hasItem(url) && podcast.cacheService.getItem(url).isComplete()
                && !(offline && podcast.isDownloaded(url))) {
              podcast.cacheService.setComplete(url, false);
              changed = true;
            }
          }
        }
      }
    } else {
      if (podcast.playlist != null) {
      }
    }

    return new Boolean(changed);
  }

  protected void onCancelled() {
  }

  protected void onPostExecute(final Object pResult) {
    // let the UI know what we've done
    Boolean changed = (Boolean) pResult;
    // The adapter is notified only if the task was not cancelled and something changed.
    if (!isCancelled() && changed) {
      final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  final Podcast2999 podcast;
}
