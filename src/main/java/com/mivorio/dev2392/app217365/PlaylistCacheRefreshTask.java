package com.mivorio.dev2392.app217365;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Cache refresh task
 *
 */
final class PlaylistCacheRefreshTask extends AsyncTask<Object, Void, Object>
{
	/**Parent activity */
	final Podcast3001 activity;
	
	/**
	 * Constructor
	 * 
	 */
	public PlaylistCacheRefreshTask(Podcast3001 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	protected Object doInBackground(Object... params)
	{
		// Set whenever a cache entry changes, so the list is refreshed only when something
		// actually moved.
		boolean isDirty = false;
		
		// Without a playlist or a cache service there is nothing to reconcile, and the task
		// returns false.
		if ((activity.playlist != null) && (activity.audioCacheService != null))
		{
			boolean keepCurrent = StorageUtils.isStorageReadable();
			boolean allowCaching = StorageUtils.isStorageWritable();
			
			// Without an audio service no item can be current, so the else branch only clears
			// active flags.
			if (activity.audioService != null)
			{
				//see if the playlist and audio service currently match
				boolean sameContent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				
				//the item being played, or an empty item if the playlists differ
				AudioItem currentItem = sameContent ? activity.audioService.getCurrentItem() : AudioItem.empty();
					
				// The size is read once; items are fetched by index and null entries are skipped.
				int count = activity.playlist.size();
				
				for (int loop = 0; loop < count; loop++)
				{
					//see if our task has been cancelled
					if (isCancelled())
						break;
					
					//get the item at this position
					AudioItem item = activity.playlist.getItem(loop);
					
					if (item != null)
					{
						//get the URL of this item
						String url = item.getUri();
						
						//see if this item is current
						boolean isCurrent = item.isSameItem(currentItem);
						
						// Items missing from the cache skip this block but may still get a status
						// from the current-item check below.
						if (activity.audioCacheService.hasItem(url))
						{
							//get the cache item
							CacheItem cacheItem = activity.audioCacheService.getItem(url);
							
							//see if it is active
							if (cacheItem.isComplete())
							{
								//see if it is the currently playing item
								boolean isCurrentItem = false;
								// With keepCurrent off, every active entry is cleared, including
								// the playing one.
								if (keepCurrent)
								{
									if (activity.isCachedFilePresent(url))
										isCurrentItem = true;
								}//if (keepCurrent)
								
								if (!isCurrentItem)
								{
									activity.audioCacheService.setComplete(url, false);
									isDirty = true;
								}//if (!isCurrentItem)
							}//if (cacheItem.isActive())
						
							//see if this is queued
							CacheState cacheState = cacheItem.getState();
							// A queued entry starts downloading only when caching is allowed, the
							// item is downloadable and its download is incomplete.
							if ((allowCaching) && (cacheState == CacheState.QUEUED))
							{
								//see if we should download it
								if (item.isDownloadable())
								{
									//see if it has been downloaded
									if (!item.getTrackType().isLocal())
									{
										activity.audioCacheService.startDownload(item.getUri(), false, false);
									}//if (!item.getDownload().isComplete())
								}//if (item.isDownloadable())
							}
							else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
							{
								//see if this is not the current item, or we do not have the same playlist
								if ((!sameContent) || (!isCurrent))
								{
									// A PLAYING or STREAMING mark on an entry that is no longer
									// current is reset to STOPPED.
									activity.audioCacheService.setStatus(url, CacheState.STOPPED);
									isDirty = true;
								}//if (!isCurrent)
							}//if (cacheState == CacheState.QUEUED)
						}//if (audioCacheService.contains(url))
					
						//see if it is the current item
						if ((sameContent) && (isCurrent))
						{
							// The current item's status mirrors the service: STREAMING or PLAYING
							// while playing, PAUSED when paused, and unchanged otherwise.
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
								{
									activity.audioCacheService.setStatus(url, CacheState.STREAMING);
									isDirty = true;
								}
								else
								{
									activity.audioCacheService.setStatus(url, CacheState.PLAYING);
									isDirty = true;
								}
							}
							else if (activity.audioService.isPaused())
							{
								activity.audioCacheService.setStatus(url, CacheState.PAUSED);
								isDirty = true;
							}
						}//if (isCurrent)
					}//if (item != null)
				}//for (int loop = 0; loop < count; loop++)
			}
			else
			{
				int count = activity.playlist.size();
				
				for (int loop = 0; loop < count; loop++)
				{
					//see if our task has been cancelled
					if (isCancelled())
						break;
					
					//get the item at this position
					AudioItem item = activity.playlist.getItem(loop);
					
					if (item != null)
					{
						//get the URL of this item
						String url = item.getUri();

						if (activity.audioCacheService.hasItem(url))
						{
							//get the cache item
							CacheItem cacheItem = activity.audioCacheService.getItem(url);
							
							//see if it is active
							if (cacheItem.isComplete())
							{
								//see if it is the currently playing item
								boolean isCurrentItem = false;
								if (keepCurrent)
								{
									if (activity.isCachedFilePresent(url))
										isCurrentItem = true;
								}//if (keepCurrent)
								
								if (!isCurrentItem)
								{
									activity.audioCacheService.setComplete(url, false);
									isDirty = true;
								}
							}//if (cacheItem.isActive())
						}//if (audioCacheService.contains(url))
					}//if (item != null)
				}//for (int loop = 0; loop < count; loop++)
			}//if (activity.audioService != null)
		}//if ((activity.playlist != null) && (activity.audioCacheService != null))
		
		// Boxed so that onPostExecute can cast the Object result back to Boolean.
		return new Boolean(isDirty);
	}//protected Object doInBackground(Object... params)

	@Override
	protected void onCancelled()
	{
		//we are done, nothing to do
	}
	
	@Override
	protected void onPostExecute(Object result)
    {
		// doInBackground always returns a Boolean, so this cast holds.
		Boolean isDirty = (Boolean) result;
		
		//see if we have been cancelled or the list is dirty
		if ((!isCancelled()) && (isDirty.booleanValue()))
		{
			//we need to refresh the playlist view
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}//if ((!isCancelled()) && (isDirty))
    }//protected void onPostExecute(Object result)
}//final class PlaylistCacheRefreshTask extends AsyncTask<Object, Void, Object>
