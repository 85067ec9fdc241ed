/*
 * Handles the audio service binding for the podcast list screen. If the screen has a playlist, it
 * adopts the service's playlist when it is the same one, or installs its own when the service has
 * none. In both cases it syncs and activates the service, then starts the cache load task.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection2 implements ServiceConnection
{
	final Podcast3004 podcast;

	PodcastServiceConnection2(Podcast3004 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) 
	{
		ServiceBinder binder = (ServiceBinder) service;

		this.podcast.audioService = (AudioService) binder.getService();
		
		this.podcast.serviceBound = true;
	

		if ((this.podcast.playlist!= null) && (this.podcast.audioService != null))
		{
			Playlist boundPlaylist = this.podcast.audioService.getPlaylist();
				
			// A different, non-empty service playlist is left in place; the service is neither
			// synced nor marked active on that path.
			if ((boundPlaylist != null) && (boundPlaylist.size() != 0))
			{
				if (this.podcast.playlist.isSamePlaylist(boundPlaylist) == true)
				{
					this.podcast.playlist = boundPlaylist;
						
					this.podcast.audioService.syncPlaylist();
					this.podcast.audioService.setActive(true);
	
	
					PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();

					if (adapter != null)
					{
						adapter.setPlaylist(boundPlaylist);
					}
				}
			}
			else
			{
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.syncPlaylist();
				this.podcast.audioService.setActive(true);
			}
		
			this.podcast.startCacheLoadTask();
		}
			
		// The options menu is rebuilt even when no playlist was reconciled.
		this.podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) 
	{
		// Only the bound flag is cleared; audioService keeps its last reference.
		this.podcast.serviceBound = false;
	}
}
