/*
 * Connects the episode screen to the playback service. On connect it stores the service on the
 * activity, marks it bound, refreshes the playback UI and reconciles the activity's playlist with
 * the one the service holds. On disconnect it clears the reference and the bound flag. The
 * activity's audioService, serviceBound and playlist fields are shared state that other code reads
 * after these callbacks run.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection implements ServiceConnection {
	AudioConnection(Podcast3003_Episode activity) {
		episode = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder is cast to ServiceBinder and its service to AudioService, so any other binder
		// type fails here with ClassCastException.
		episode.audioService = ((AudioService)((ServiceBinder)binder).getService());
		if (episode.audioService != null) {
			episode.serviceBound = true;
			episode.refreshPlaybackUi();
			if (episode.playlist != null) {
				Playlist servicePlaylist = episode.audioService.getPlaylist();
				// An absent or empty service playlist is replaced by the activity's playlist and
				// the player is reset. A matching playlist is adopted instead, so both sides share
				// one object.
				if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.reset();
				} else if (episode.playlist.isSamePlaylist(servicePlaylist)) {
					episode.playlist = servicePlaylist;
				} else if ((servicePlaylist.getPlayerState() != PlayerState.Preparing) && (servicePlaylist.getPlayerState() != PlayerState.Playing) && (servicePlaylist.getPlayerState() != PlayerState.Paused)) {
					// the service holds another playlist that is idle, so replace it
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.reset();
				}
				episode.invalidateOptionsMenu();
				// Blinking starts only when the service is paused on the very track this screen
				// shows, checked first by index and then by item identity.
				if ((episode.audioService != null) && (episode.playlist.getCurrentIndex() == episode.currentTrack) && (episode.audioService.state == PlayerState.Paused)) {
					AudioItem currentItem = episode.playlist.getCurrentItem();
					if ((currentItem != null) && (currentItem.isSameItem(episode.audioService.getCurrentItem())))
						episode.startBlinking();
				}
			}else{
				Playlist servicePlaylist = episode.audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getPlayerType() == 2) {
					// take over the service's playlist when it was started from this screen
					String className = episode.getClass().getName();
					// The playlist counts as owned if the owner class name equals this activity's
					// class name, or else occurs inside it.
					boolean bool = ((String)className).equals(servicePlaylist.getOwnerClassName());
					if (!bool) {
						String ownerClassName = servicePlaylist.getOwnerClassName();
						bool = ((String)className).contains((CharSequence)ownerClassName);
					}
					if (bool) {
						episode.playlist = servicePlaylist;
						episode.loadTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		episode.serviceBound = false;
		episode.audioService = null;
	}

	final Podcast3003_Episode episode;
}
