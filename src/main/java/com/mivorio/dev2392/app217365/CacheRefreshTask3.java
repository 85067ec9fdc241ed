/*
 * Runs off the main thread over every item of the list screen's playlist to bring each item's
 * cache record in line with storage and the player. It clears the complete flag of files that can
 * no longer be read, starts queued downloads and rewrites playing, streaming and paused states.
 * doInBackground returns a Boolean that says whether any record changed, and onPostExecute redraws
 * the list adapter only in that case. It reads the activity's playlist, audioCacheService and
 * audioService fields directly.
 */
package com.mivorio.dev2392.app217365;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask
{
    public CacheRefreshTask3(Podcast3003 activity)
    {
        podcast = activity;
    }

    // brings the cache states of the playlist items in line with storage and playback; returns whether any changed
    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Set on any record change so onPostExecute knows whether to redraw. If no item changes,
        // it stays false.
        boolean bool = false;
        if ((podcast.playlist != null) && (podcast.audioCacheService != null))
        {
            // Storage readability and writability are sampled once per run, not per item.
            boolean storageReadable = StorageUtils.isStorageReadable();
            boolean storageWritable = StorageUtils.isStorageWritable();
            if (podcast.audioService != null)
            {
                boolean samePlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                AudioItem currentItem;
                // When the service holds a different playlist, items are compared against
                // AudioItem.empty(). The current-item branch further down is skipped anyway,
                // because samePlaylist is false.
                if (samePlaylist)
                    currentItem = podcast.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int i = podcast.playlist.size();
                // The loop stops as soon as the task is cancelled, leaving the remaining items
                // unchecked.
                for (int j = 0; (j < i) && (!isCancelled()); j++)
                {
                    AudioItem item = podcast.playlist.getItem(j);
                    if (item != null)
                    {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (podcast.audioCacheService.hasItem(url))
                        {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(url);
                            // The cached flag is dropped when storage is unreadable or isCachedFileAvailable
                            // rejects the URL.
                            if ((cacheItem.isComplete()) && (((!storageReadable) || (!podcast.isCachedFileAvailable(url)))))
                            {
                                podcast.audioCacheService.setComplete(url, false);
                                bool = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued record starts downloading only when storage is writable and
                            // the item is downloadable with a non-local track type. With
                            // unwritable storage, a queued record stays queued.
                            if ((storageWritable) && (cacheState == CacheState.QUEUED))
                            {
                                if ((((item.isDownloadable()) && (!item.getTrackType().isLocal()))))
                                    podcast.audioCacheService.startDownload(item.getUri(), false, false);
                            }
                            else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                                if ((!samePlaylist) || (!isCurrent))
                                {
                                    // A record still marked playing or streaming that is not the
                                    // service's current item is reset to STOPPED. For example,
                                    // after playback moves from item 2 to item 3, item 2's stale
                                    // PLAYING becomes STOPPED.
                                    podcast.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    bool = true;
                                }
                        }
                        // The current item then takes the live player state, whether or not
                        // hasItem was true above. A player that is neither playing nor paused
                        // leaves the record as it is.
                        if ((samePlaylist) && (isCurrent))
                        {
                            if (podcast.audioService.isPlaying())
                            {
                                // A playing item is marked STREAMING if the service is streaming
                                // it, otherwise PLAYING.
                                if (podcast.audioService.isStreaming())
                                {
                                    podcast.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    bool = true;
                                }
                                else
                                {
                                    podcast.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    bool = true;
                                }
                            }
                            else if (podcast.audioService.isPaused())
                            {
                                podcast.audioCacheService.setStatus(url, CacheState.PAUSED);
                                bool = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without a bound playback service, only complete flags are checked. Queued and
                // playing states are left untouched.
                int m = podcast.playlist.size();
                for (int k = 0; (k < m) && (!isCancelled()); k++)
                {
                    AudioItem item = podcast.playlist.getItem(k);
                    if (item != null)
                    {
                        String url = item.getUri();
                        if ((podcast.audioCacheService.hasItem(url)) && (podcast.audioCacheService.getItem(url).isComplete()) && (((!storageReadable) || (!podcast.isCachedFileAvailable(url)))))
                        {
                            podcast.audioCacheService.setComplete(url, false);
                            bool = true;
                        }
                    }
                }
            }
        }
        return new Boolean(bool);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // Nothing is redrawn for a cancelled run or when no record changed.
        if ((!isCancelled()) && (((Boolean)result).booleanValue()))
        {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    final Podcast3003 podcast;
}
