package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection implements ServiceConnection {
	AudioConnection(Podcast3003_Episode paramPodcast3003_Episode) {
		episode = paramPodcast3003_Episode;
	}

	@Override
	public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
		episode.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
		// serviceBound is set only for a non-null service.
		if (episode.audioService != null) {
			episode.serviceBound = true;
			episode.refreshPlaybackUi();
			if (episode.playlist != null) {
				Playlist localPlaylist = episode.audioService.getPlaylist();
				// An empty service playlist gets ours; the same feed means adopting the service's
				// instance; another feed is replaced only when idle. A busy service keeps its
				// playlist, and this screen keeps its own.
				if ((localPlaylist == null) || (localPlaylist.size() == 0)) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.reset();
				} else if (episode.playlist.isSamePlaylist(localPlaylist)) {
					episode.playlist = localPlaylist;
				} else if ((localPlaylist.getPlayerState() != PlayerState.Preparing) && (localPlaylist.getPlayerState() != PlayerState.Playing) && (localPlaylist.getPlayerState() != PlayerState.Paused)) {
					// the service holds another playlist that is idle, so replace it
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.reset();
				}
				episode.invalidateOptionsMenu();
				// Applies only when the service is paused on this screen's current track and on
				// the same item.
				if ((episode.audioService != null) && (episode.playlist.getCurrentIndex() == episode.currentTrack) && (episode.audioService.state == PlayerState.Paused)) {
					AudioItem localAudioItem = episode.playlist.getCurrentItem();
					if ((localAudioItem != null) && (localAudioItem.isSameItem(episode.audioService.getCurrentItem())))
						episode.startBlinking();
				}
			}else{
				Playlist localPlaylist = episode.audioService.getPlaylist();
				if (localPlaylist != null && localPlaylist.size() > 0 && episode.audioService.getPlayerType() == 2) {
					// take over the service's playlist when it was started from this screen
					String localObject = episode.getClass().getName();
					// Ownership matches on the exact class name, or else when the class name
					// contains the owner tag.
					boolean bool = ((String)localObject).equals(localPlaylist.getOwnerClassName());
					if (!bool) {
						String localObject2 = localPlaylist.getOwnerClassName();
						bool = ((String)localObject).contains((CharSequence)localObject2);
					}
					if (bool) {
						episode.playlist = localPlaylist;
						episode.loadTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName paramComponentName)
	{
		episode.serviceBound = false;
		episode.audioService = null;
	}

	final Podcast3003_Episode episode;
}
