/*
 * Runs on a background thread to bring the cache service's records for Podcast2997's playlist in
 * line with storage and, when a player is bound, with live playback. It returns true when any
 * record was written. onPostExecute uses that result on the UI thread to decide whether the list
 * adapter is told its data changed.
 */
package com.mivorio.dev2392.app217365;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask extends AsyncTask
{

    final Podcast2997 podcast;

    public PlaylistCacheSyncTask(Podcast2997 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // A missing playlist or cache service yields false at once. The loop checks isCancelled
        // per item, so a cancelled task stops mid-list and keeps any records it already wrote.
        if(podcast.playlist == null || podcast.audioCacheService == null)
            return new Boolean(false);
        // Readability and writability are sampled once before the loop and reused for every item.
        boolean storageReadable = StorageUtils.isStorageReadable();
        boolean storageWritable = StorageUtils.isStorageWritable();
        if(podcast.audioService != null)
        {
            boolean isCurrentPlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
            // If the player is on a different playlist, isCurrentPlaylist is false, and both later
            // checks then treat every entry as not current, whatever isSameItem returns for
            // AudioItem.empty().
            AudioItem currentItem = isCurrentPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
            int count = podcast.playlist.size();
            changed = false;
            for(int i = 0; i < count && !isCancelled(); i++)
            {
                AudioItem audioitem = podcast.playlist.getItem(i);
                if(audioitem == null)
                    continue;
                String url = audioitem.getUri();
                boolean isCurrentItem = audioitem.isSameItem(currentItem);
                if(podcast.audioCacheService.hasItem(url))
                {
                    CacheItem cacheitem = podcast.audioCacheService.getItem(url);
                    // A complete entry is marked incomplete when storage is unreadable or
                    // isCachedFileAvailable returns false for its url.
                    if(cacheitem.isComplete() && (!storageReadable || !podcast.isCachedFileAvailable(url)))
                    {
                        podcast.audioCacheService.setComplete(url, false);
                        changed = true;
                    }
                    CacheState status = cacheitem.getState();
                    // QUEUED entries are downloaded only when storage is writable and the item is
                    // downloadable and not a local track. Starting a download does not set
                    // changed, so it causes no list refresh on its own.
                    if(storageWritable && status == CacheState.QUEUED)
                    {
                        if(audioitem.isDownloadable() && !audioitem.getTrackType().isLocal())
                            podcast.audioCacheService.startDownload(audioitem.getUri(), false, false);
                    } else
                    if(status == CacheState.PLAYING || status == CacheState.STREAMING)
                        if(!isCurrentPlaylist || !isCurrentItem)
                        {
                            podcast.audioCacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                }
                // The current item's status is rewritten on every run and changed is set each
                // time, even if the stored value was already the same, so a playing or paused
                // current item always leads to a refresh.
                if(isCurrentPlaylist)
                    if(isCurrentItem)
                    {
                        if(podcast.audioService.isPlaying())
                        {
                            if(podcast.audioService.isStreaming())
                            {
                                podcast.audioCacheService.setStatus(url, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                podcast.audioCacheService.setStatus(url, CacheState.PLAYING);
                                changed = true;
                            }
                            // After writing PLAYING or STREAMING, continue skips the paused check
                            // for this item.
                            continue;
                        }
                        if(podcast.audioService.isPaused())
                        {
                            podcast.audioCacheService.setStatus(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
            }
        } else
        {
            // Without a player, only the completion flag is corrected; PLAYING, STREAMING and
            // QUEUED records are not touched.
            int count = podcast.playlist.size();
            changed = false;
            for(int i = 0; i < count && !isCancelled(); i++)
            {
                AudioItem audioitem = podcast.playlist.getItem(i);
                if(audioitem != null)
                {
                    String url = audioitem.getUri();
                    if(podcast.audioCacheService.hasItem(url) && podcast.audioCacheService.getItem(url).isComplete() && (!storageReadable || !podcast.isCachedFileAvailable(url)))
                    {
                        podcast.audioCacheService.setComplete(url, false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // If the task was cancelled, the method returns before it unboxes the result or touches
        // the adapter.
        Boolean result = (Boolean)obj;
        if(isCancelled())
            return;
        if(result.booleanValue())
        {
            BaseAdapter listAdapter = (BaseAdapter)podcast.getListAdapter();
            if(listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }
}
