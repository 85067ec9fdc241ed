/*
 * Reacts to audio cache broadcasts for a Podcast3003 activity by repainting its list, starting
 * playback of a freshly cached track on request, toasting deletions, and starting a
 * CacheRefreshTask3 once the activity's cache file is loaded. Items are matched by URI through
 * playlist.indexOfUri, so broadcasts for URIs outside the current playlist do nothing. The
 * receiver reads and writes the activity's playlist, audioService and cacheLoadTask fields.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Passes audio cache broadcasts to the activity; it is registered in onStart and unregistered in
 * onStop.
 */
public class Podcast3003$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast3003 podcast;
    public Podcast3003$AudioCacheServiceReceiver(Podcast3003 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Redrawing the rows picks up the changed cache state; the cast requires the list
            // adapter to be a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String itemUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            // A missing or empty URI is skipped.
            if (itemUri != null && itemUri.length() > 0) {
                int index = -1;
                if (this.podcast.playlist != null) {
                    index = this.podcast.playlist.indexOfUri(itemUri);
                }
                // The index stays -1 when there is no playlist or the URI is not in it, so nothing
                // is played.
                if (index != -1) {
                    // Without autoplay, nothing follows the lookup.
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        //
                        // Initialize the general playlist and start the service
                        //
                        if (this.podcast.audioService != null) {
                            // The bound service gets this playlist before the play intent, so
                            // TRACK_INDEX refers to positions in it; a URI found at position 4 is
                            // sent as TRACK_INDEX 4.
                            this.podcast.audioService.setPlaylist(this.podcast.playlist);
                            this.podcast.audioService.syncPlaylist();
                            this.podcast.audioService.setRememberPosition(true);
                        }
                        // The play intent starts the service, and startAudioService binds to it if
                        // no bind exists yet.
                        Intent broadcastIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                        broadcastIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", index);
                        // 2 is the player type that the episode screen's audio receiver requires
                        // before it acts on state changes.
                        broadcastIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                        this.podcast.startService(broadcastIntent);
                        this.podcast.startAudioService();
                    }
                }
            }
        }
        else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
            String itemUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (itemUri != null && itemUri.length() > 0) {
                // The toast appears only for items that belong to this playlist.
                if (this.podcast.playlist != null && this.podcast.playlist.indexOfUri(itemUri) != -1) {
                    String message = context.getString(R.string.downloaded_file_deleted);
                    Toast.makeText(this.podcast, message, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            // Only this activity's own cache file triggers the refresh task. The task is kept in
            // cacheLoadTask so onStop can cancel it.
            if (filename != null && filename.equals("Podcast3003_cache.dat")) {
                // Every matching LOADED broadcast creates a new task and overwrites the field's
                // previous reference.
                this.podcast.cacheLoadTask = new CacheRefreshTask3(this.podcast);
                if (this.podcast.cacheLoadTask != null) {
                    this.podcast.cacheLoadTask.execute();
                }
                // The list is redrawn at once, without waiting for the task.
                BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
