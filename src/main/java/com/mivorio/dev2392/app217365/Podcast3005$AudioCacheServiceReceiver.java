/*
 * Reacts to the download-cache service's broadcasts on behalf of the owning podcast list activity.
 * A status change redraws the list. A finished or already-cached download of a track in the
 * current playlist starts that track when the broadcast asks for autoplay. A deletion of a
 * playlist track shows a toast. A load of the podcast cache file starts a refresh task and redraws
 * the list. The activity registers it in onStart and unregisters it in onStop, so it reacts only
 * while the activity is started.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3005$AudioCacheServiceReceiver extends BroadcastReceiver
{
  /**
   * The activity whose playlist, services, list adapter and cache task this receiver reads and
   * replaces.
   */
  final Podcast3005 podcast;

  public Podcast3005$AudioCacheServiceReceiver(Podcast3005 owner)
  {
    super();
    this.podcast = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      // The adapter shows each track's cache status, so redrawing makes the rows current. The
      // adapter is null until the list is first filled, and then nothing is redrawn.
      BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
    else {
      if (("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)) || 
        ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
        String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
        if ((fromUri != null) && (fromUri.length() > 0)) {
          // -1 stands for "not in the playlist". A null playlist keeps it at -1, so no playback
          // starts for a download the activity cannot place.
          int podcastTrackIndex = -1;
          if (this.podcast.playlist != null)
            podcastTrackIndex = this.podcast.playlist.indexOfUri(fromUri);
          if (podcastTrackIndex != -1) {
            // A missing AUTOPLAY extra counts as false, so a plain download only updates the row
            // through STATUS_CHANGE.
            boolean startPlayback = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
            if (startPlayback) {
              // The service is pointed at this activity's playlist before the play intent goes
              // out, so TRACK_INDEX refers to that playlist. When the service is not bound yet,
              // the intent is still sent, and startAudioService then binds to it.
              if (this.podcast.audioService != null) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setRememberPosition(true);
              }
              Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
              playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", podcastTrackIndex);
              // Player type 2 is the same value the activity puts in its own play and start
              // intents.
              playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
              this.podcast.startService(playIntent);
              this.podcast.startAudioService();
            }
          }

        }

      }
      else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action))
      {
        String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
        if ((fromUri != null) && (fromUri.length() > 0)) {
          boolean showMessage = false;
          if (this.podcast.playlist != null) {
            int podcastTrackIndex = this.podcast.playlist.indexOfUri(fromUri);
            if (podcastTrackIndex != -1) {
              showMessage = true;
            }
          }
          if (showMessage) {
            Toast.makeText(this.podcast, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
          }
        }
      }
      else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
        String fileName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
        // Only the load of this activity's cache file triggers a refresh. Loads of other file
        // names are ignored.
        if ((fileName != null) && (fileName.equals("Podcast3005_cache.dat"))) {
          this.podcast.cacheTask = new CacheRefreshTask4(this.podcast);
          if (this.podcast.cacheTask != null) {
            this.podcast.cacheTask.execute(new Void[0]);
          }
          BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
      }
      else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
      }
    }
  }
}
