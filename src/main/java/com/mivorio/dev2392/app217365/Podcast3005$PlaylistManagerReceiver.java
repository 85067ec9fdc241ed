/*
 * Applies the playlist manager service's results to the podcast activity. A loaded or expanded
 * playlist replaces the activity's playlist and gets repeat off and the activity's shuffle mode.
 * It is then merged with what the audio service is playing and shown in the list. A failed load
 * falls back to requesting an expansion, and an expansion error hides the refresh spinner. Only
 * the loaded path saves the playlist here, because expandPlaylist already asks the manager to save
 * after expanding.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3005$PlaylistManagerReceiver extends BroadcastReceiver
{
  /**
   * The activity whose playlist, services and menu this receiver updates.
   */
  final Podcast3005 podcast;

  public Podcast3005$PlaylistManagerReceiver(Podcast3005 owner)
  {
    super();
    this.podcast = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean useLocalPlaylist = false;
    String action = intent.getAction();
    if ("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // This is decided before the playlist field is replaced. The service is pointed at the new
      // playlist only if it had none, or was already playing the activity's current playlist.
      // Playback of some other playlist is left untouched.
      if (this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null
          || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist))) {
        useLocalPlaylist = true;
      }
      RepeatMode repeatMode = RepeatMode.OFF;
      ShuffleMode shuffleMode = this.podcast.getShuffleMode();
      // A missing playlist extra leaves the activity's playlist and list unchanged.
      Playlist loadedPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
      if (loadedPlaylist != null) {
        this.podcast.playlist = loadedPlaylist;
        this.podcast.playlist.setRepeatMode(repeatMode);
        this.podcast.playlist.setShuffleMode(shuffleMode);
        // The merge runs before the list is refreshed, so the rows show the current track and
        // player state carried over from the service.
        this.podcast.mergePlaylist(this.podcast.playlist);
        this.podcast.refreshListAdapter(this.podcast.getListView());
        this.podcast.savePlaylist();
        if (useLocalPlaylist) {
          this.podcast.audioService.setPlaylist(this.podcast.playlist);
          this.podcast.audioService.syncPlaylist();
        }
        // Rebuilding the menu lets onPrepareOptionsMenu re-evaluate the go-to-current-track item
        // against the new playlist.
        this.podcast.invalidateOptionsMenu();
      }
    }
    else if ("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // A playlist that could not be loaded from its saved file is rebuilt by expansion. The
      // result comes back here as PLAYLIST_EXPANDED or ERROR.
      this.podcast.expandPlaylist();
    }
    else if ("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if (this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null
          || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist))) {
        useLocalPlaylist = true;
      }
      RepeatMode repeatMode = RepeatMode.OFF;
      ShuffleMode shuffleMode = this.podcast.getShuffleMode();
      Playlist expandedPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
      if (expandedPlaylist != null) {
        this.podcast.playlist = expandedPlaylist;
        this.podcast.playlist.setRepeatMode(repeatMode);
        this.podcast.playlist.setShuffleMode(shuffleMode);
        this.podcast.mergePlaylist(this.podcast.playlist);
        this.podcast.refreshListAdapter(this.podcast.getListView());
        if (useLocalPlaylist) {
          this.podcast.audioService.setPlaylist(this.podcast.playlist);
          this.podcast.audioService.syncPlaylist();
        }
        this.podcast.invalidateOptionsMenu();
      }
      // The spinner started by expandPlaylist is stopped even when the broadcast carries no
      // playlist.
      this.podcast.hideRefreshProgress();
    }
    else if (!"com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusName = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // valueOf throws IllegalArgumentException if the status string is not a PlaylistStatus
        // constant name.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status) {
        case ERROR_EXPANDING:
          this.podcast.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
