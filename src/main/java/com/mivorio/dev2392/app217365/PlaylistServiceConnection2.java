package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection
 *
 */
final class PlaylistServiceConnection2 implements ServiceConnection
{
	/**Parent activity */
	final Podcast3001 activity;
	
	/**
	 * Constructor
	 * 
	 * 
	 */
	PlaylistServiceConnection2(Podcast3001 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder)
	{
		//get the audio service
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		// Set before the null check below, so the flag is true even if getService returned null.
		activity.audioConnected = true;
		
		//update the playlist state
		
		if (activity.playlist != null)
		{
			if (activity.audioService != null)
			{
				//see if we have an existing playlist
				Playlist current = activity.audioService.getPlaylist();
				// When the service holds a non-empty playlist that cannot be merged, neither side
				// changes and only the view refresh runs.
				if ((current != null) && (current.size() != 0))
				{
					//see if the playlists can be merged
					if (activity.playlist.isSamePlaylist(current))
					{
						//use the existing playlist
						activity.playlist = current;
						
						//update playback
						activity.audioService.syncPlaylist();
						
						//set play order
						activity.audioService.setActive(true);
						
						
						//get the adapter
						PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
						// The adapter is pointed at the service's playlist object, so the list
						// shows the instance being played.
						if (adapter != null)
							adapter.setPlaylist(current);
					}
				}
				else
				{
					//set the playlist and update playback
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
					
					//set play order
					activity.audioService.setActive(true);
				}
				
				
				//refresh the playlist view
				activity.startCacheLoadTask();
			}
		}//if (activity.playlist != null)
		
		// The menu is refreshed even when there is no playlist or service.
		activity.invalidateOptionsMenu();
	}//public void onServiceConnected(ComponentName className, IBinder binder)

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		activity.audioConnected = false;
	}
}//final class PlaylistServiceConnection2 implements ServiceConnection
