/*
 * Binds Podcast2998_Episode to the AudioService and reconciles their playlists on connect. If the
 * service playlist is empty, the service takes the episode's playlist. If the two match, the
 * episode adopts the service's copy. Otherwise the service is switched only when it isn't
 * preparing, playing or paused. Without a playlist of its own, the episode adopts the service's
 * playlist when the owner class name fits this class. Disconnect clears the service and the bound
 * flag.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

  final class EpisodeServiceConnection implements ServiceConnection {
final Podcast2998_Episode episode;

EpisodeServiceConnection(final Podcast2998_Episode episode) {
  this.episode = episode;
}

@Override
public final void onServiceConnected(final ComponentName name, final IBinder binder) {
  episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
  if (episode.audioService != null) {
    episode.audioBound = true;
    episode.updateSeekBar();
    if (episode.playlist != null) {
      Playlist servicePlaylist = episode.audioService.getPlaylist();
      if (servicePlaylist == null || servicePlaylist.size() == 0) {
        episode.audioService.setPlaylist(episode.playlist);
        episode.audioService.syncPlaylist();
      }
      else {
        if (episode.playlist.matches(servicePlaylist)) {
          episode.playlist = servicePlaylist;
        }
        else {
          PlayerState state = servicePlaylist.getPlayerState();
          // A different playlist that is preparing, playing or paused keeps running rather than
          // being replaced.
          if (state != PlayerState.Preparing && state != PlayerState.Playing && state != PlayerState.Paused) {
            episode.audioService.setPlaylist(episode.playlist);
            episode.audioService.syncPlaylist();
          }
        }
      }
      episode.invalidateOptionsMenu();
      if (episode.audioService != null) {
        boolean activeTrack = false;
        // startBlinking is called only when the service is paused on this episode's track and
        // holds the same item.
        if (episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.state == PlayerState.Paused) {
          activeTrack = true;
        }
        if (activeTrack) {
          AudioItem playItem = episode.playlist.getCurrentItem();
          if (playItem != null && playItem.isSameItem(episode.audioService.getCurrentItem())) {
            episode.startBlinking();
          }
        }
      }
    }
    else {
      Playlist servicePlaylist = episode.audioService.getPlaylist();
      // Adoption needs a non-empty service playlist and a getPlayerType() of 2. This class name
      // must also equal or contain the playlist's owner class name. The episode then shows the
      // playlist's current track.
      if (servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getPlayerType() == 2) {
        String myClass = episode.getClass().getName();
        if (myClass.equals(servicePlaylist.getOwnerClassName()) || myClass.contains(servicePlaylist.getOwnerClassName())) {
          episode.playlist = servicePlaylist;
          episode.showTrack(episode.playlist.getCurrentIndex());
        }
      }
    }
  }
}

@Override
public final void onServiceDisconnected(final ComponentName name) {
  episode.audioBound = false;
  episode.audioService = null;
}

	}
