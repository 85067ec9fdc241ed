package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection
 *
 */
final class EpisodeAudioServiceConnection2 implements ServiceConnection
{
	/**Parent activity */
	final Podcast3000_Episode episode;
	
	/**
	 * Constructor
	 * 
	 */
	EpisodeAudioServiceConnection2(Podcast3000_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder)
	{
		// The binder must be a ServiceBinder, or this cast throws.
		episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
		if (episode.audioService != null)
		{
			episode.serviceConnected = true;
			episode.updateSeekBar();
			
			if (episode.playlist != null)
			{
				//see if we have an existing playlist
				Playlist current = episode.audioService.getPlaylist();
				// An empty service playlist is treated like no playlist and replaced with this
				// screen's one.
				if ((current != null) && (current.size() != 0))
				{
					//see if the playlists can be merged
					if (episode.playlist.isSamePlaylist(current))
					{
						//use the existing playlist
						episode.playlist = current;
					}
					else
					{
						//see if the player is not currently playing
						if ((current.getPlayerState() != PlayerState.Preparing) && (current.getPlayerState() != PlayerState.Playing) && (current.getPlayerState() != PlayerState.Paused))
						{
							//assign the new playlist and update playback
							episode.audioService.setPlaylist(episode.playlist);
							// The playlist is replaced only when the service is not preparing,
							// playing or paused, so an active session on another playlist is left
							// running.
							episode.audioService.syncPlaylist();
						}
					}
				}
				else
				{
					//set the playlist and update playback
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.syncPlaylist();
				}
				
				//update the menu flags
				episode.invalidateOptionsMenu();
				
				// A merge may have swapped in the service's playlist, so the index check below
				// uses whichever playlist is now held.
				if (episode.audioService != null)
				{
					//see if the current track is the one we are being asked to play
					if (episode.playlist.getCurrentIndex() == episode.trackIndex)
					{
						//see if playback is paused
						if (episode.audioService.state == PlayerState.Paused)
						{
							//get the current track
							AudioItem item = episode.playlist.getCurrentItem();
							if (item != null)
							{
								//see if the same item
								if (item.isSameItem(episode.audioService.getCurrentItem()))
								{
									//pause the timer
									episode.startBlinking();
								}
							}
						}//if (episode.audioService.playerState == PlayerState.Paused)
					}//if (episode.playlist.getCurrentIndex() == episode.trackIndex)
				}//if (episode.audioService != null)
			}
			else
			{
				//see if we have an existing playlist
				Playlist current = episode.audioService.getPlaylist();
				// With no playlist of its own, the screen adopts the service's playlist only when
				// the status code is 2 and the playlist's player class or package matches this
				// activity.
				if (current != null)
				{
					if (current.size() > 0)
					{
						//check the service status
						if (episode.audioService.getPlayerType() == 2)
						{
							String className1 = episode.getClass().getName();
							// The package test is substring containment on the class name, not an
							// exact match.
							if (className1.equals(current.getOwnerClassName()) || className1.contains(current.getOwnerClassName()))
							{
								//use this playlist
								episode.playlist = current;
								
								//update the display to reflect the current status
								episode.showTrack(episode.playlist.getCurrentIndex());
							}//if (className1.equals(current.getPlayerClass()) || className1.contains(current.getPlayerPackage()))
						}//if (episode.audioService.getStatusCode() == 2)
					}//if (current.size() > 0)
				}//if (current != null)
			}//if (episode.playlist != null)
		}//if (episode.audioService != null)
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Both are cleared so that the null checks elsewhere stop using the dropped service.
		episode.serviceConnected = false;
		episode.audioService = null;
	}
}//final class EpisodeAudioServiceConnection2 implements ServiceConnection
