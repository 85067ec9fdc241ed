package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service and reconciles the episode's playlist with the one
 * the service holds.
 */
final class EpisodeServiceConnection2 implements ServiceConnection {
  EpisodeServiceConnection2(final Podcast2999_Episode pEpisode) {
    episode = pEpisode;
  }

  public void onServiceConnected(final ComponentName arg0, final IBinder service) {
    // get the service
    episode.audioService = (AudioService) ((ServiceBinder) service).getService();

    if (episode.audioService != null) {
      episode.audioServiceBound = true;

      // get the current playback state of the track, then sync up the UI
      episode.refreshPlaybackUi();

      if (episode.playlist != null) {
        // add this track to a queue in the audio service

        Playlist servicePlaylist = episode.audioService.getPlaylist();
        // An absent or empty service playlist is simply replaced by this episode's.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
          episode.audioService.setPlaylist(episode.playlist);
          episode.audioService.syncPlaylist();
        } else {
          // don't touch it unless we need to
          if (!episode.playlist.isSamePlaylist(servicePlaylist)) {
            // if it's not stopped, it could be playing this but still
            // getting ready
            if (servicePlaylist.getPlayerState() != PlayerState.Preparing
                && servicePlaylist.getPlayerState() != PlayerState.Playing
                && servicePlaylist.getPlayerState() != PlayerState.Paused) {
              // A different playlist replaces the service's only when it is not preparing, playing
              // or paused, so active playback is not cut off.
              episode.audioService.setPlaylist(episode.playlist);
              episode.audioService.syncPlaylist();
            }
          } else {
            // With the same items, the service's instance is adopted so both sides share one state
            // and current index.
            episode.playlist = servicePlaylist;
          }
        }

        episode.invalidateOptionsMenu();

        if (episode.audioService != null) {
          // if the track is currently paused, show an appropriate display
          Playlist pl = episode.playlist;
          // The paused display is shown only when this track is the playlist's current index and
          // that item matches the service's current item.
          if (pl.getCurrentIndex() == episode.trackIndex) {
            if (episode.audioService.state == PlayerState.Paused) {
              AudioItem ai = pl.getCurrentItem();
              if (ai != null) {
                AudioItem si = episode.audioService.getCurrentItem();
                if (ai.isSameItem(si)) {
                  episode.showPaused();
                }
              }
            }
          }
        }
      } else {
        // no playlist passed, check to see if there is one in the service
        // that corresponds to /this/ activity
        final Playlist servicePlaylist = episode.audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() > 0) {
          if (episode.audioService.getPlayerType() == 2) {
            final String className = episode.getClass().getName();
            // The service playlist is taken over only if its owner is this activity class, matched
            // by exact class name or by owner name contained in it.
            if (className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerClassName())) {
              // use the service's playlist and its current track
              episode.playlist = servicePlaylist;
              episode.showTrack(episode.playlist.getCurrentIndex());
            }
          }
        }
      }
    }
  }

  /**
   * Both are cleared so later callbacks see no service and skip their work.
   */
  public void onServiceDisconnected(final ComponentName arg0) {
    episode.audioServiceBound = false;
    episode.audioService = null;
  }

  final Podcast2999_Episode episode;
}
