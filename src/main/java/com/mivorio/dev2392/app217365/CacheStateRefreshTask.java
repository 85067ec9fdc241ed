/*
 * Runs in the background to bring the podcast's cache entries in line with storage and the current
 * playback state, and reports whether it changed anything. doInBackground walks the playlist. It
 * clears the completion mark on entries whose files are not readable, starts downloads for entries
 * that are queued, and rewrites the playing, streaming, paused or stopped status of entries.
 * onPostExecute then refreshes the list adapter, but only when a change occurred and the task was
 * not cancelled.
 */
package com.mivorio.dev2392.app217365;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask {
    final Podcast2996 podcast;

    public CacheStateRefreshTask(Podcast2996 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // The list is redrawn only for a true result that arrives without a cancel, so a cancelled
        // pass leaves the screen as it was.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without both a playlist and a cache service there is nothing to reconcile, and the
        // result is false.
        if (this.podcast.playlist == null || this.podcast.cacheService == null) {
            if (this.podcast.playlist != null) {
                AudioCacheService audioCacheService = this.podcast.cacheService;
            }
            changed = false;
        } else {
            // Storage readability and writability are read once per pass and reused for every
            // item.
            boolean storageReadable = StorageUtils.isStorageReadable();
            boolean storageWritable = StorageUtils.isStorageWritable();
            if (this.podcast.audioService != null) {
                boolean samePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                // For a different playlist AudioItem.empty() is compared instead. Every later
                // branch about the current item also requires samePlaylist.
                AudioItem currentItem = samePlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.podcast.playlist.size();
                changed = false;
                // The loop exits early on cancel, keeping whatever changed flag it has built up so
                // far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (this.podcast.cacheService.hasItem(url)) {
                            CacheItem cacheItem = this.podcast.cacheService.getItem(url);
                            // An entry marked cached loses that mark when storage is unreadable or
                            // isDownloaded fails for its url.
                            if (cacheItem.isComplete() && !(storageReadable && Podcast2996.isDownloaded(this.podcast, url))) {
                                this.podcast.cacheService.setComplete(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry starts downloading only while storage is writable,
                            // and only for an item that is downloadable and not local. This step
                            // does not set changed.
                            if (storageWritable && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLocal()) {
                                    this.podcast.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.podcast.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status follows the service: playing and streaming
                        // gives STREAMING, playing gives PLAYING, paused gives PAUSED, and neither
                        // leaves the status unchanged. This step runs whether or not the cache has
                        // an entry for the url.
                        if (samePlaylist && isCurrent) {
                            if (!this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isPaused()) {
                                    this.podcast.cacheService.setStatus(url, CacheState.PAUSED);
                                    changed = true;
                                }
                            } else if (this.podcast.audioService.isStreaming()) {
                                this.podcast.cacheService.setStatus(url, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.podcast.cacheService.setStatus(url, CacheState.PLAYING);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, only the completion check runs and statuses are left
                // as they are.
                int count = this.podcast.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.podcast.cacheService.hasItem(url) && this.podcast.cacheService.getItem(url).isComplete()
                                && !(storageReadable && Podcast2996.isDownloaded(this.podcast, url))) {
                            this.podcast.cacheService.setComplete(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }
}
