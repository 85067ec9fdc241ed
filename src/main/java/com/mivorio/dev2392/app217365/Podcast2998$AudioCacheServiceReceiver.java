/*
 * Turns the cache service's broadcasts into updates on the owning Podcast2998 activity, which
 * registers this receiver in onStart and unregisters it in onStop. A status change, or a finished
 * load of the cache file, redraws the episode list through the activity's list adapter, and the
 * load also starts a cache sync. A finished or already-cached download whose URI is in the
 * activity's playlist can start playback. A deletion of such a file shows a toast. Cancelled and
 * error broadcasts are accepted but change nothing.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives broadcast notifications from the AudioCache service
 */
public class Podcast2998$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, audio service and list adapter every branch reads; it is fixed
     * at construction.
     */
    final Podcast2998 podcast;

    public Podcast2998$AudioCacheServiceReceiver(Podcast2998 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Redraw the list to show the new cache status
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // -1 means the URI is not in the playlist, and it stays -1 while the activity has
                // no playlist yet, so the broadcast is then dropped.
                int index = -1;
                if (podcast.playlist != null) {
                    index = podcast.playlist.indexOfUri(uri);
                }
                if (index != -1) {
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                    // Only broadcasts carrying AUTOPLAY true lead to playback; without the extra
                    // the default false ends the handling here.
                    if (autoPlay) {
                        // A bound service first gets the playlist, so the PLAY intent's
                        // TRACK_INDEX refers to the same list; an unbound service still receives
                        // the PLAY intent, and bindAudioService connects to it afterwards.
                        if (podcast.audioService != null) {
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.syncPlaylist();
                            podcast.audioService.setRememberPosition(true);
                        }

                        Intent aIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                        aIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", index);
                        aIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                        podcast.startService(aIntent);

                        podcast.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // Notify the user if from the current playlist
                if (podcast.playlist != null && podcast.playlist.indexOfUri(uri) != -1) {
                    Toast.makeText(podcast, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
            String fn = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            // Only a load of the file named Podcast2998_cache.dat triggers the sync and redraw;
            // loads of other files are ignored.
            if (fn != null && fn.equals("Podcast2998_cache.dat")) {
                podcast.startCacheSync();

                // Trigger a redraw
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
            // NO-OP
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
            // NO-OP
        }
    }
}
