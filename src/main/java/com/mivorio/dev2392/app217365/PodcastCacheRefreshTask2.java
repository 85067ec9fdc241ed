/*
 * Runs a background pass over the podcast playlist that brings cache entries in line with storage
 * and the player. Entries marked complete whose file is no longer confirmed are reset to
 * incomplete. Playing or streaming entries the player has left are set to stopped, and queued,
 * downloadable remote items start downloading. The item the player is on gets its live state. The
 * pass returns whether any entry changed, and onPostExecute refreshes the list only then.
 */
package com.mivorio.dev2392.app217365;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheRefreshTask2 extends AsyncTask
{
	final Podcast3004 podcast;

    public PodcastCacheRefreshTask2(Podcast3004 podcast)
    {
    	super();
    	this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
    	// result stays false unless a cache entry is changed; it decides whether the list redraws.
    	boolean result = false;
    	
    	if ((this.podcast.playlist != null) && (this.podcast.audioCacheService != null))
    	{
    		int count;
    		// Both storage checks run once before the loop, so every item is judged against the
    		// same storage state.
    		boolean sdInserted = StorageUtils.isStorageReadable();
    		boolean sdReadable = StorageUtils.isStorageWritable();

    		if (this.podcast.audioService != null)
    		{
    			boolean audioPlaying;			
    			AudioItem audioItem;			
    			boolean whatsplaying = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());

    			// When the service is on another playlist, audioPlaying is false, so the
    			// live-state block below is skipped for every item.
    			if (whatsplaying == true)
    			{
    				audioPlaying = true;
    				audioItem = this.podcast.audioService.getCurrentItem();				
    			}
    			else
    			{
    				audioPlaying = false;
    				audioItem = AudioItem.empty();
    			}		

    			count = this.podcast.playlist.size();

    			for (int index = 0; index < count; ++index)
    			{
    				// Checked for each item, so a cancel stops the pass between items; changes
    				// already made stay in place.
    				if (this.isCancelled() == true)
    				{
    					break;
    				}
    				
    				AudioItem item = this.podcast.playlist.getItem(index);

    				if (item != null)
    				{
    					String key = item.getUri();
					
    					boolean match = item.isSameItem(audioItem);

    					if (this.podcast.audioCacheService.hasItem(key) == true)
    					{					
    						CacheItem cacheItem = this.podcast.audioCacheService.getItem(key);

    						if (cacheItem.isComplete() == true)
    						{
    							// A complete entry stays complete only when isStorageReadable was
    							// true and isDownloaded confirms the key. If either fails, the
    							// entry is reset to incomplete and result is set.
    							if (((sdInserted == true) && (this.podcast.isDownloaded(key) == true)) == false)
    							{
    								this.podcast.audioCacheService.setComplete(key, false);

    								result = true;
    							}
    						}

    						CacheState state = cacheItem.getState();

    						// Entries take the state branch unless isStorageWritable returned true
    						// and the state is QUEUED. A queued entry on that path starts a
    						// download only if it is downloadable and not local.
    						if ((sdReadable == false) || (state != CacheState.QUEUED))
    						{
    							if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
    							{
    								// A PLAYING or STREAMING entry is set to STOPPED when the
    								// player is on another playlist or another item. For example,
    								// after playback moves from item 2 to item 3, item 2 becomes
    								// STOPPED.
    								if ((audioPlaying == false) || (match == false))
    								{
    									this.podcast.audioCacheService.setStatus(key, CacheState.STOPPED);

    									result = true;
    								}
    							}						
    						}
    						else if (item.isDownloadable() == true)
    						{
    							if (item.getTrackType().isLocal() == false)
    							{
    								this.podcast.audioCacheService.startDownload(item.getUri(), false, false);
    							}
    						}
    					}

    					// The item the player is on gets STREAMING, PLAYING or PAUSED. If the
    					// player is neither playing nor paused, that entry is left as it is.
    					if ((audioPlaying == true) && (match == true))
    					{
    						if (this.podcast.audioService.isPlaying() == true)
    						{
    							if (this.podcast.audioService.isStreaming() == true)
    							{
    								this.podcast.audioCacheService.setStatus(key, CacheState.STREAMING);
    								result = true;
    							}
    							else
    							{
    								this.podcast.audioCacheService.setStatus(key, CacheState.PLAYING);
    								result = true;
    							}
    						}
    						else if (this.podcast.audioService.isPaused() == true)
    						{
    							this.podcast.audioCacheService.setStatus(key, CacheState.PAUSED);
    							result = true;
    						}
    					}
    				}									
    			}			
    		}
    		else
    		{
    			// Without an audio service, only completeness is checked; states and downloads are
    			// not touched.
    			count = this.podcast.playlist.size();

    			for (int index = 0; index < count; ++index)
    			{
    				if (this.isCancelled() == true)
    				{
    					break;
    				}

    				AudioItem item = this.podcast.playlist.getItem(index);

    				if (item != null)
    				{
    					String key = item.getUri();

    					if (this.podcast.audioCacheService.hasItem(key) == true)
    					{
    						CacheItem cacheItem = this.podcast.audioCacheService.getItem(key);

    						if (cacheItem.isComplete() == true)
    						{
    							if (((sdInserted == true) && (this.podcast.isDownloaded(key) == true)) == false)
    							{
    								this.podcast.audioCacheService.setComplete(key, false);

    								result = true;
    							}
    						}
    					}
    				}									
    			}
    		}   		
    	}
    	else if (this.podcast.playlist != null)
    	{
    	}

    	return new Boolean(result);
    }

    @Override
	protected final void onCancelled()
	{
	}

    @Override
    protected final void onPostExecute(Object result)
    {
    	Boolean value = (Boolean)result;
    	
   		// Cancelled tasks and passes that changed nothing skip notifyDataSetChanged.
   		if ((this.isCancelled() == false) && (value.booleanValue() == true))
		{
			BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();

			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}  
    }
}
