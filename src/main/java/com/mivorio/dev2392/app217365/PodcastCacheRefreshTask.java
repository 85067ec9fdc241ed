/*
 * Runs a background pass over Podcast2995's playlist that reconciles each cached entry with
 * storage and player state, and reports whether any entry changed. Complete entries are marked
 * incomplete when storage is unreadable or the cached file is unavailable. With an audio service
 * bound, queued items start downloading when storage is writable. Stale playing or streaming
 * states are stopped, and the live item gets a streaming, playing or paused status. onPostExecute
 * refreshes the list only when something changed and the task was not cancelled.
 */
package com.mivorio.dev2392.app217365;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheRefreshTask extends AsyncTask
{
   final Podcast2995 podcast;

   public PodcastCacheRefreshTask(Podcast2995 podcast) {
      this.podcast = podcast;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      if(this.podcast.playlist != null && this.podcast.audioCacheService != null) {
         // Readability decides whether complete entries may stay complete; writability decides
         // whether queued downloads may start.
         boolean keepCache = StorageUtils.isStorageReadable();
         boolean downloadAllowed = StorageUtils.isStorageWritable();
         if(this.podcast.audioService != null) {
            boolean samePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
            AudioItem currentItem;
            if(samePlaylist) {
               currentItem = this.podcast.audioService.getCurrentItem();
            } else {
               // The current item is taken from the player only when it plays this playlist; every
               // later use of isCurrent is paired with samePlaylist.
               currentItem = AudioItem.empty();
            }

            int count = this.podcast.playlist.size();
            changed = false;

            // isCancelled is checked on each step, so a cancelled task stops part way through the
            // playlist.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.podcast.playlist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  boolean isCurrent = item.isSameItem(currentItem);
                  if(this.podcast.audioCacheService.hasItem(id)) {
                     CacheItem cacheItem = this.podcast.audioCacheService.getItem(id);
                     // A complete entry stays complete only while keeping the cache is on and
                     // isCachedFileAvailable accepts the id; otherwise it is marked incomplete.
                     if(cacheItem.isComplete() && !(keepCache && this.podcast.isCachedFileAvailable(id))) {
                        this.podcast.audioCacheService.setComplete(id, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     if(downloadAllowed && state == CacheState.QUEUED) {
                        // Queued items download only when they are downloadable and their track
                        // type is not local; other queued items stay queued.
                        if(item.isDownloadable() && !item.getTrackType().isLocal()) {
                           this.podcast.audioCacheService.startDownload(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        // An entry still marked playing or streaming is reset to stopped unless it
                        // is the live item of the player's playlist.
                        this.podcast.audioCacheService.setStatus(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The live item's status is set on every pass while playing or paused, so
                  // changed becomes true and the list refreshes on each such run.
                  if(samePlaylist && isCurrent) {
                     if(this.podcast.audioService.isPlaying()) {
                        if(this.podcast.audioService.isStreaming()) {
                           this.podcast.audioCacheService.setStatus(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.podcast.audioCacheService.setStatus(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.podcast.audioService.isPaused()) {
                        this.podcast.audioCacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no audio service, only the completeness check runs; statuses and downloads are
            // left untouched.
            int count = this.podcast.playlist.size();
            changed = false;

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.podcast.playlist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  if(this.podcast.audioCacheService.hasItem(id) && this.podcast.audioCacheService.getItem(id).isComplete()
                        && !(keepCache && this.podcast.isCachedFileAvailable(id))) {
                     this.podcast.audioCacheService.setComplete(id, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if(this.podcast.playlist != null) {
            AudioCacheService service = this.podcast.audioCacheService;
         }

         changed = false;
      }

      // The result is boxed because the raw AsyncTask passes results as Object.
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // A cancelled task or an unchanged pass skips the adapter refresh.
      if(!this.isCancelled() && changed) {
         BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
