/*
 * Reconciles the cache records of every item in a Podcast2994 playlist with the files on storage
 * and with the audio service's playback state, off the main thread. doInBackground walks the
 * playlist. It clears completion flags whose files are gone, starts queued downloads, and rewrites
 * each item's status to PLAYING, STREAMING, PAUSED or STOPPED, then returns whether any record
 * changed. onPostExecute asks the list adapter to redraw only when something changed and the task
 * was not cancelled. Without a bound audio service, only the completion check runs.
 */
package com.mivorio.dev2392.app217365;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTask extends AsyncTask
{
    private final Podcast2994 podcast;

    public CacheRefreshTask(final Podcast2994 podcast)
    {
        super();
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean changed = false;

        if (podcast.playlist != null && podcast.audioCacheService != null)
        {
            // Storage is checked once per run, and when it is not readable every record marked
            // complete is reset.
            boolean storageReady = StorageUtils.isStorageReadable();
            boolean streaming = StorageUtils.isStorageWritable();

            if (podcast.audioService != null)
            {
                boolean currentList = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                // When the service is on another playlist, currentList is false, so every PLAYING
                // or STREAMING record below is stopped and no item gets a live status, whatever
                // same returns.
                AudioItem current = currentList ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = podcast.playlist.size();

                // isCancelled is checked on each pass, so a cancel ends the walk early; the
                // changed flag gathered so far is still returned.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null)
                    {
                        String id = item.getUri();
                        boolean same = item.isSameItem(current);

                        if (podcast.audioCacheService.hasItem(id))
                        {
                            CacheItem cache = podcast.audioCacheService.getItem(id);
                            // A record marked complete whose file is absent, or whose storage
                            // cannot be read, is reset so the list no longer shows it as
                            // downloaded.
                            if (cache.isComplete() && (!storageReady || !podcast.cachedFileExists(id)))
                            {
                                podcast.audioCacheService.setComplete(id, false);
                                changed = true;
                            }

                            CacheState state = cache.getState();

                            // A queued item starts downloading only when storage is writable, the
                            // item is downloadable and its track type is not local.
                            if (streaming && state == CacheState.QUEUED)
                            {
                                if (item.isDownloadable())
                                {
                                    if (!item.getTrackType().isLocal())
                                    {
                                        podcast.audioCacheService.startDownload(item.getUri(), false, false);
                                    }
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!currentList || !same))
                            {
                                // A record still at PLAYING or STREAMING for an item that is not
                                // the service's current one is reset to STOPPED.
                                podcast.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item's status follows the service: while playing it becomes
                        // STREAMING or PLAYING depending on isStreaming, and while paused it
                        // becomes PAUSED. This runs even when hasItem was false for that id.
                        if (currentList && same)
                        {
                            if (podcast.audioService.isPlaying())
                            {
                                if (podcast.audioService.isStreaming())
                                {
                                    podcast.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    podcast.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (podcast.audioService.isPaused())
                            {
                                podcast.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                int count = podcast.playlist.size();

                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null)
                    {
                        String id = item.getUri();
                        if (podcast.audioCacheService.hasItem(id))
                        {
                            if (podcast.audioCacheService.getItem(id).isComplete() && (!storageReady || !podcast.cachedFileExists(id)))
                            {
                                podcast.audioCacheService.setComplete(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }

        }

        // The result is boxed because the raw AsyncTask hands onPostExecute an Object.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean) result;

        // A cancelled task skips the redraw even when records changed, and the adapter must be a
        // BaseAdapter or the cast throws.
        if (!isCancelled())
        {
            if (changed)
            {
                final ListAdapter adapter = podcast.getListAdapter();
                if (adapter != null)
                {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
        }
    }
}
