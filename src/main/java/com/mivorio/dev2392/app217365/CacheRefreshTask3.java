package com.mivorio.dev2392.app217365;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask
{
    public CacheRefreshTask3(Podcast3003 paramPodcast3003)
    {
        podcast = paramPodcast3003;
    }

    // brings the cache states of the playlist items in line with storage and playback; returns whether any changed
    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject)
    {
        boolean bool = false;
        // Without a playlist or cache service nothing is touched and false is returned.
        if ((podcast.playlist != null) && (podcast.audioCacheService != null))
        {
            // Storage state is read once per run; changes during the loop are not seen.
            boolean bool1 = StorageUtils.isStorageReadable();
            boolean bool2 = StorageUtils.isStorageWritable();
            if (podcast.audioService != null)
            {
                boolean bool3 = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                AudioItem localAudioItem;
                // For another playlist the empty item matches nothing, so every playing or
                // streaming entry is stopped below.
                if (bool3)
                    localAudioItem = podcast.audioService.getCurrentItem();
                else
                    localAudioItem = AudioItem.empty();
                int i = podcast.playlist.size();
                // Stops early on cancel; updates already made stay in the cache service.
                for (int j = 0; (j < i) && (!isCancelled()); j++)
                {
                    AudioItem localAudioItem2 = podcast.playlist.getItem(j);
                    if (localAudioItem2 != null)
                    {
                        String str2 = localAudioItem2.getUri();
                        boolean bool4 = localAudioItem2.isSameItem(localAudioItem);
                        if (podcast.audioCacheService.hasItem(str2))
                        {
                            CacheItem localCacheItem3 = podcast.audioCacheService.getItem(str2);
                            // The cached flag is dropped when storage is unreadable or isCachedFileAvailable
                            // rejects the URL.
                            if ((localCacheItem3.isComplete()) && (((!bool1) || (!podcast.isCachedFileAvailable(str2)))))
                            {
                                podcast.audioCacheService.setComplete(str2, false);
                                bool = true;
                            }
                            CacheState localCacheState = localCacheItem3.getState();
                            // Queued downloads start only with writable storage, and only for
                            // cacheable, non-local items.
                            if ((bool2) && (localCacheState == CacheState.QUEUED))
                            {
                                if ((((localAudioItem2.isDownloadable()) && (!localAudioItem2.getTrackType().isLocal()))))
                                    podcast.audioCacheService.startDownload(localAudioItem2.getUri(), false, false);
                            }
                            else if ((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING))
                                if ((!bool3) || (!bool4))
                                {
                                    podcast.audioCacheService.setStatus(str2, CacheState.STOPPED);
                                    bool = true;
                                }
                        }
                        // The service's current item gets STREAMING, PLAYING or PAUSED and is left
                        // as is when stopped. Each write counts as a change, so the adapter
                        // refreshes every run while playing or paused.
                        if ((bool3) && (bool4))
                        {
                            if (podcast.audioService.isPlaying())
                            {
                                if (podcast.audioService.isStreaming())
                                {
                                    podcast.audioCacheService.setStatus(str2, CacheState.STREAMING);
                                    bool = true;
                                }
                                else
                                {
                                    podcast.audioCacheService.setStatus(str2, CacheState.PLAYING);
                                    bool = true;
                                }
                            }
                            else if (podcast.audioService.isPaused())
                            {
                                podcast.audioCacheService.setStatus(str2, CacheState.PAUSED);
                                bool = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // With no audio service only cached flags are checked; states stay.
                int m = podcast.playlist.size();
                for (int k = 0; (k < m) && (!isCancelled()); k++)
                {
                    AudioItem localAudioItem1 = podcast.playlist.getItem(k);
                    if (localAudioItem1 != null)
                    {
                        String str1 = localAudioItem1.getUri();
                        if ((podcast.audioCacheService.hasItem(str1)) && (podcast.audioCacheService.getItem(str1).isComplete()) && (((!bool1) || (!podcast.isCachedFileAvailable(str1)))))
                        {
                            podcast.audioCacheService.setComplete(str1, false);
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
    protected final void onPostExecute(Object paramObject)
    {
        // No refresh after cancellation or when nothing changed.
        if ((!isCancelled()) && (((Boolean)paramObject).booleanValue()))
        {
            BaseAdapter localBaseAdapter = (BaseAdapter)podcast.getListAdapter();
            if (localBaseAdapter != null)
                localBaseAdapter.notifyDataSetChanged();
        }
    }

    final Podcast3003 podcast;
}
