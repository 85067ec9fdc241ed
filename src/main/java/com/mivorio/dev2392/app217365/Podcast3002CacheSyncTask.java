/*
 * Background task that reconciles the cache service's records for each playlist item with storage
 * and with the audio service. With a bound player it clears complete flags whose file is gone or
 * unwritable and starts downloads for queued assets. It also resets stale PLAYING or STREAMING
 * states to STOPPED and writes the live state of the loaded item. Without a player, only the
 * complete flags are checked. It returns whether anything changed, and onPostExecute then
 * refreshes the list adapter unless the task was cancelled.
 */
package com.mivorio.dev2392.app217365;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Podcast3002CacheSyncTask extends AsyncTask {

    final Podcast3002 podcast;

    public Podcast3002CacheSyncTask(Podcast3002 podcast)
    {
        super();
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground (final Object[] params)
    {
        boolean dataChanged = false;
        // Without a playlist or a cache service the task changes nothing and returns false.
        if (podcast.mPlaylist != null && podcast.mAudioCacheService != null) {
            boolean downloadAllowed = StorageUtils.isStorageWritable();
            boolean storageReady = StorageUtils.isStorageReadable();
            if (podcast.mAudioService != null) {
                boolean isCurrentPlaylist = podcast.mPlaylist.isSamePlaylist(podcast.mAudioService.getPlaylist());
                // For a different playlist the comparison item is AudioItem.empty() rather than
                // the service's current item.
                AudioItem currentItem = isCurrentPlaylist ? podcast.mAudioService.getCurrentItem() : AudioItem.empty();
                int count = podcast.mPlaylist.size();
                // isCancelled is checked before each item, so a cancel stops the scan between
                // items; changes already written stay.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = podcast.mPlaylist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUri();
                        boolean itemMatches = item.isSameItem(currentItem);
                        if (podcast.mAudioCacheService.hasItem(itemId)) {
                            CacheItem cacheData = podcast.mAudioCacheService.getItem(itemId);
                            // A complete record is reset when storage is not writable or the
                            // cached file is absent. Writable storage with the file present keeps
                            // it complete; read-only storage always resets it.
                            if (cacheData.isComplete() && !(downloadAllowed && podcast.hasCachedFile(itemId))) {
                                podcast.mAudioCacheService.setComplete(itemId, false);
                                dataChanged = true;
                            }
                            CacheState status = cacheData.getState();
                            // A queued item starts a download only when storage is readable, and
                            // only for an asset whose track type is not local.
                            if (storageReady && status == CacheState.QUEUED) {
                                if (item.isAsset() && !item.getTrackType().isLocal()) {
                                    podcast.mAudioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                                // Only the item loaded in the player may keep a playing state
                                if (!isCurrentPlaylist || !itemMatches) {
                                    podcast.mAudioCacheService.setStatus(itemId, CacheState.STOPPED);
                                    dataChanged = true;
                                }
                            }
                        }
                        // This applies to the loaded item whether or not it has a cache record; a
                        // player that is neither playing nor paused writes nothing.
                        if (isCurrentPlaylist && itemMatches) {
                            if (podcast.mAudioService.isPlaying()) {
                                // While playing, isStreaming chooses between STREAMING and
                                // PLAYING.
                                if (podcast.mAudioService.isStreaming()) {
                                    podcast.mAudioCacheService.setStatus(itemId, CacheState.STREAMING);
                                    dataChanged = true;
                                } else {
                                    podcast.mAudioCacheService.setStatus(itemId, CacheState.PLAYING);
                                    dataChanged = true;
                                }
                            } else if (podcast.mAudioService.isPaused()) {
                                podcast.mAudioCacheService.setStatus(itemId, CacheState.PAUSED);
                                dataChanged = true;
                            }
                        }
                    }
                }
            } else {
                int count = podcast.mPlaylist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = podcast.mPlaylist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUri();
                        if (podcast.mAudioCacheService.hasItem(itemId)) {
                            CacheItem cacheData = podcast.mAudioCacheService.getItem(itemId);
                            if (cacheData.isComplete() && !(downloadAllowed && podcast.hasCachedFile(itemId))) {
                                podcast.mAudioCacheService.setComplete(itemId, false);
                                dataChanged = true;
                            }
                        }
                    }
                }
            }
        }
        // The boxed Boolean is the value onPostExecute unboxes.
        return new Boolean(dataChanged);
    }

    /**
     * AsyncTask calls onCancelled instead of onPostExecute after a cancel, so a cancelled scan
     * never refreshes the adapter.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dataChanged = (Boolean) result;
        // An unchanged scan leaves the adapter alone; otherwise notifyDataSetChanged redraws the
        // rows.
        if (!isCancelled() && dataChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
