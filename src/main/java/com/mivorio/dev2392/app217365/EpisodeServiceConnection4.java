/*
 * Handles the audio service binding for an episode screen and reconciles the episode's playlist
 * with the service's. If the episode has a playlist, it either adopts the service's matching one
 * or hands its own to the service when the service's is empty or idle. If the episode has none, it
 * takes the service's playlist when that playlist belongs to this activity class. On disconnect it
 * clears the service reference and the bound flag.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection4 implements ServiceConnection
{
	final Podcast3004_Episode episode;

	EpisodeServiceConnection4(Podcast3004_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder b = (ServiceBinder) service;
		
		this.episode.audioService = (AudioService) b.getService();
		
		if (this.episode.audioService != null)
		{
			this.episode.audioServiceBound = true;

			// The progress update runs before any playlist reconciliation.
			this.episode.updateProgress();

			if (this.episode.playlist != null)
			{
				Playlist boundPlaylist = this.episode.audioService.getPlaylist();
					
				if ((boundPlaylist != null) && (boundPlaylist.size() != 0))
				{
					// Taking the service's instance leaves both sides sharing one object for the
					// same playlist.
					if (this.episode.playlist.isSamePlaylist(boundPlaylist) == true)
					{
						this.episode.playlist = boundPlaylist;
					}
					else
					{
                        // A different playlist is replaced only when it is not preparing, playing
                        // or paused, so an active playlist keeps its place in the service.
                        boolean active = ((boundPlaylist.getPlayerState() == PlayerState.Preparing)
                                || (boundPlaylist.getPlayerState() == PlayerState.Playing)
                                || (boundPlaylist.getPlayerState() == PlayerState.Paused));

                        if (active == false)
                        {
                            this.episode.audioService.setPlaylist(this.episode.playlist);
                            this.episode.audioService.syncPlaylist();
                        }
					}				
				}
				else
				{
					// An absent or empty service playlist is always replaced by the episode's
					// playlist and then synced.
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.syncPlaylist();
				}

				this.episode.invalidateOptionsMenu();

				if ((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack))
				{
					// When the service is paused on this episode's track and the same item, the
					// time display starts blinking.
					if (this.episode.audioService.state == PlayerState.Paused)
					{
						AudioItem item = this.episode.playlist.getCurrentItem();
					
						if ((item != null) && (item.isSameItem(this.episode.audioService.getCurrentItem()) == true))
						{
                            this.episode.startBlinking();
						}
					}				
				}
			}
			else
			{
				Playlist playlist = this.episode.audioService.getPlaylist();
								
				if ((playlist != null) && (playlist.size() > 0) && (this.episode.audioService.getPlayerType() == 2))
				{
					String classname = this.episode.getClass().getName();

					// contains also accepts a class name that merely includes the stored owner
					// name; for example, an owner name "Foo" matches "FooBar".
					if ((classname.equals(playlist.getOwnerClassName()) == true) || (classname.contains(playlist.getOwnerClassName()) == true))
					{
						this.episode.playlist = playlist;

                        // Loads the track the service is currently on, so the screen matches the
                        // service.
                        this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		this.episode.audioServiceBound = false;
		this.episode.audioService = null;
	}

}
