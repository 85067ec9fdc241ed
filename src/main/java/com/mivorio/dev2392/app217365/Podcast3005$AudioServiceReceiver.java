/*
 * Keeps the podcast activity's list, seek bar, elapsed-time label and title in step with
 * broadcasts from the audio service. It acts only while that service is playing the activity's own
 * playlist. State changes redraw the list. Position changes move the seek bar and update the time
 * label. Errors that carry a message replace the title text.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3005$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * The activity whose views and audio service are updated here.
   */
  final Podcast3005 podcast;

  public Podcast3005$AudioServiceReceiver(Podcast3005 owner)
  {
    super();
    this.podcast = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // This is false when the service is unbound or holds another playlist, so broadcasts about
    // other playback leave this screen alone. It also guarantees audioService is non-null below.
    if (this.podcast.isPlayingPlaylist()) {
      if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
        int typeIndex = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
        BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
        if (this.podcast.seekBar != null) {
          int seekPos = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
          // The maximum is re-read from the service on every update because the duration changes
          // with the track. seekBar is set in onStart and cleared in onStop.
          this.podcast.seekBar.setMax(this.podcast.audioService.getDuration());
          this.podcast.seekBar.setProgress(seekPos);
          String timeDisplay = TimeFormatter.formatTime(seekPos);
          // The time view is looked up once and cached on the activity. playTrack and onStop do
          // not clear it.
          if (this.podcast.currentTimeView == null)
            this.podcast.currentTimeView = ((TextView)this.podcast.findViewById(R.id.time_current));
          if (this.podcast.currentTimeView != null)
            this.podcast.currentTimeView.setText(timeDisplay);
        }
      }
      else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      }
      else if (!("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)))
      {
        if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
          String errorMsg = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
          if (errorMsg != null)
            this.podcast.showTrackTitle(errorMsg);
        }
      }
    }
  }
}
