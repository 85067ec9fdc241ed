/*
 * Updates the Podcast2998 activity's playback display from the audio service's broadcasts, but
 * only while that service holds the activity's own playlist. A state change redraws the list, a
 * position change moves the seek bar and the elapsed-time text, and an error replaces the track
 * title. Now-playing-text and track changes are accepted with no update.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast2998$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast2998 podcast;

    public Podcast2998$AudioServiceReceiver(Podcast2998 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that arrive while the service holds some other playlist are dropped; this
        // check also makes sure audioService is non-null for the position branch below.
        if (podcast.isPlaylistPlaying()) {
            if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
                String extPlayerState = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
                int pt = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
                if (podcast.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
                    // The maximum is refreshed from the service's duration on every position
                    // update, so the bar follows a change of track before the progress is set;
                    // TimeFormatter turns the same position into the elapsed-time text.
                    podcast.seekBar.setMax(podcast.audioService.getDuration());
                    podcast.seekBar.setProgress(pos);
                    String elapsed = TimeFormatter.formatTime(pos);
                    podcast.setCurrentTime(elapsed);
                }
            } else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                if (error != null) {
                    podcast.setTrackTitle(error);
                }
            }
        }
    }
}
