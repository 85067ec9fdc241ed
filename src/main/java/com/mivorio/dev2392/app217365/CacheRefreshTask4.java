/*
 * Background task that walks the activity's playlist and brings each item's cache entry in line
 * with storage and with the playback service. If anything changed, it tells the list adapter to
 * redraw. The work runs in doInBackground, reading the activity's playlist, cache service and
 * audio service fields, and onPostExecute does the UI update. It returns false without touching
 * anything when the playlist or the cache service is missing.
 */
package com.mivorio.dev2392.app217365;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {

   final Podcast3005 activity;


   public CacheRefreshTask4(Podcast3005 activity) {
      this.activity = activity;
   }

   @Override
   protected final Object doInBackground(Object ... params) {
      boolean changed;
      if(this.activity.playlist != null && this.activity.audioCacheService != null) {
         // Both storage checks are taken once before the loop, so every item is judged against the
         // same snapshot.
         boolean storageReadable = StorageUtils.isStorageReadable();
         boolean canDownload = StorageUtils.isStorageWritable();
         if(this.activity.audioService != null) {
            // The service's current item counts only when the activity shows the service's own
            // playlist; otherwise items are compared against AudioItem.empty() instead.
            boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem currentItem;
            if(isCurrentPlaylist) {
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.activity.playlist.size();
            changed = false;
            // The loop checks isCancelled on each pass, so a cancel stops the scan between items.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String url = item.getUri();
                  boolean isCurrentItem = item.isSameItem(currentItem);
                  if(this.activity.audioCacheService.hasItem(url)) {
                     CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                     // A complete entry is marked incomplete when storage is unreadable or its
                     // file is no longer cached.
                     if(cacheItem.isComplete() && !(storageReadable && this.activity.isFileCached(url))) {
                        this.activity.audioCacheService.setComplete(url, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Queued items are downloaded only when storage is writable and the item is
                     // downloadable and not local. An entry left playing or streaming that is not
                     // the service's current item is reset to STOPPED.
                     if(canDownload && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getTrackType().isLocal()) {
                           this.activity.audioCacheService.startDownload(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                        this.activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // the item the service is on gets the service's playback state
                  if(isCurrentPlaylist && isCurrentItem) {
                     // When the service is neither playing nor paused, the entry keeps whatever
                     // state the steps above left.
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without a playback service, only the completeness check runs; no download or
            // playback state is touched.
            int count = this.activity.playlist.size();
            changed = false;
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String url = item.getUri();
                  if(this.activity.audioCacheService.hasItem(url) && this.activity.audioCacheService.getItem(url).isComplete() && !(storageReadable && this.activity.isFileCached(url))) {
                     this.activity.audioCacheService.setComplete(url, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if(this.activity.playlist != null) {
            AudioCacheService cacheService = this.activity.audioCacheService;
         }

         changed = false;
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {}

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // A cancelled task never redraws, and an unchanged result skips notifyDataSetChanged.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
