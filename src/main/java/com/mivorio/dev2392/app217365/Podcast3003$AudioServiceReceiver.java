/*
 * Updates the Podcast3003 screen from audio service broadcasts. State changes redraw the list,
 * position changes move the progress bar and the current-time label, and errors replace the track
 * title. The playing check runs once per broadcast, before the action is looked at.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Every broadcast is ignored unless the audio service holds this activity's playlist.
 */
public class Podcast3003$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3003 podcast;
    public Podcast3003$AudioServiceReceiver(Podcast3003 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean playlistPlaying = podcast.isCurrentPlaylistPlaying();
        if (playlistPlaying) {
            if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
                intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions are applied only while a progress bar is attached; onStop clears it.
                if (podcast.progressBar != null) {
                    // A missing position extra reads as 0.
                    int position = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
                    // The maximum is reset from the service's duration on each update, so the bar
                    // follows a change of track.
                    podcast.progressBar.setMax(podcast.audioService.getDuration());
                    podcast.progressBar.setProgress(position);
                    String timeCurrent = TimeFormatter.formatTime(position);
                    // The label is looked up only while the field is null, then kept in the
                    // activity.
                    if (podcast.timeCurrentView == null) {
                        podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
                    }
                    if (podcast.timeCurrentView != null) {
                        podcast.timeCurrentView.setText(timeCurrent);
                    }
                }
            }
            else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                // The error replaces the title line and is kept in statusText for recreation.
                if (errorMessage != null) {
                    podcast.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
