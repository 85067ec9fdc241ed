package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection
 *
 */
final class CacheServiceConnection5 implements ServiceConnection
{
	/**Parent activity */
	final Podcast3001 activity;
	
	/**
	 * Constructor
	 * 
	 * 
	 */
	CacheServiceConnection5(Podcast3001 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder binder)
	{
		//get the service instance and save in class variable
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		// This connection sets cacheServiceConnected. The disconnect handler clears it.
		activity.cacheServiceConnected = true;
		
		//initialize the service
		activity.audioCacheService.playItem("Podcast3001_cache.dat");
		
		//get the play order
		
		//see if we have a valid playlist
		if ((activity.audioService != null) && (activity.playlist != null))
		{
			//see if the service is playing the same playlist
			if (activity.playlist.isSamePlaylist(activity.audioService.getPlaylist()))
			{
				// The play order is set to true only when the service is playing this same
				// playlist.
				activity.audioService.setActive(true);
			}//if (activity.playlist.isSameAs(activity.audioService.getPlaylist()))
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
		// The adapter reads cache states from this service until a disconnect hands it null.
		if (adapter != null)
			adapter.setCacheStore(activity.audioCacheService);
		
		//refresh the playlist view
		activity.startCacheLoadTask();
	}//public void onServiceConnected(ComponentName className, IBinder binder)

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		activity.cacheServiceConnected = false;
		activity.audioCacheService = null;
		// Cached state is cleared first so the list stops showing stale entries.
		activity.listCallback = null;
		
		
		//get the adapter
		PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
		// The adapter is given a null cache so it no longer reads from the dropped service.
		if (adapter != null)
			adapter.setCacheStore((CacheStore) null);
	}//public void onServiceDisconnected(ComponentName name)
}//final class CacheServiceConnection5 implements ServiceConnection
