/*
 * Mirrors the audio service's broadcasts onto the Podcast2995 screen, but only while
 * isCurrentPlaylistPlaying() holds; broadcasts that arrive while another playlist plays are
 * dropped before the action is checked. A state change redraws the list. A position change moves
 * the progress bar and the current-time label, and an error puts the message in the track title.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

public class Podcast2995$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast2995 podcast;

    public Podcast2995$AudioServiceReceiver(final Podcast2995 podcast) {
        this.podcast = podcast;
    }

    // Broadcast receiver that updates the view from audio service broadcasts.
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (this.podcast.isCurrentPlaylistPlaying()) {
            if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
                intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);

                // request an update to any renderers bound to this view so they know the player
                // status has changed
                ListAdapter adapter = podcast.getListAdapter();
                if (adapter != null) {
                    // request adapter to invalidate associated views (since list
                    // data are managed locally)
                    BaseAdapter baseAdapter = (BaseAdapter) adapter;
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a progress bar, position broadcasts are ignored entirely, the time label
                // included; with one, the bar's maximum is reset from the bound audioService on
                // every broadcast.
                if (podcast.progressBar != null) {
                    // SEEK_POSITION defaults to 0, so a broadcast without it resets the bar and
                    // the label to the start.
                    int seekPos = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
                    podcast.progressBar.setMax(podcast.audioService.getDuration());
                    podcast.progressBar.setProgress(seekPos);

                    // The time label is looked up once and kept on the activity; if the layout has
                    // no time_current view, the lookup repeats on each broadcast and the label is
                    // skipped.
                    if (podcast.timeCurrentView == null) {
                        podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
                    }

                    if (podcast.timeCurrentView != null) {
                        podcast.timeCurrentView.setText(TimeFormatter.formatTime(seekPos));
                    }
                }
            } else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                // A missing message leaves the current title as it is.
                if (errorMessage != null) {
                    podcast.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
