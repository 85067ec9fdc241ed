/*
 * Reacts to the audio cache service's broadcasts for the Podcast2995 screen, reading and writing
 * that activity's playlist, audioService, playlistCacheLoader and list adapter. A status change
 * redraws the list. A finished or already-cached download of a track in the current playlist can
 * start playback, and the deletion of such a track shows a toast. The load of the screen's own
 * cache file starts a refresh task. Broadcasts whose URI is not in the playlist, and CANCELLED or
 * ERROR, change nothing.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

public class Podcast2995$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast2995 podcast;

    public Podcast2995$AudioCacheServiceReceiver(final Podcast2995 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Podcast2995 activity = this.podcast;
        String action = intent.getAction();

        // The adapter reads cache state while it draws, so notifying it is enough to refresh the
        // status labels; the cast requires the list adapter to be a BaseAdapter.
        if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            ListAdapter adapter = podcast.getListAdapter();
            if (adapter != null) {
                // request adapter to invalidate associated views (since list
                // data are managed locally)
                BaseAdapter baseAdapter = (BaseAdapter) adapter;
                baseAdapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // automatically start playback, if requested
            String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            // An absent or empty FROM_URI skips the branch; with no playlist loaded the index
            // stays -1, so only tracks of the current playlist can start playback.
            if ((filename != null) && (filename.length() > 0)) {
                int itemIndex;
                if (podcast.playlist != null) {
                    itemIndex = podcast.playlist.indexOfUri(filename);
                } else {
                    itemIndex = -1;
                }

                if (itemIndex != -1) {
                    // AUTOPLAY defaults to false, so a download broadcast without that extra never
                    // starts playback.
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        // A bound service is given this playlist first, so the TRACK_INDEX sent
                        // below refers to the same list; when the service is not bound the PLAY
                        // intent is still sent.
                        if (podcast.audioService != null) {
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.syncPlaylist();
                            podcast.audioService.setRememberPosition(true);
                        }

                        // send an intent to the audio service to play the selected track
                        Intent intentLoad = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                        // The index is the playlist position found above, e.g. a URI at the third
                        // entry sends 2; PLAYER_TYPE always goes out as 2.
                        intentLoad.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", itemIndex);
                        intentLoad.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);

                        podcast.startService(intentLoad);

                        // bindAudioService runs after startService, so the screen binds to the
                        // service that the PLAY intent reached.
                        podcast.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if ((filename != null) && (filename.length() > 0)) {
                int itemIndex;
                if (podcast.playlist != null) {
                    itemIndex = podcast.playlist.indexOfUri(filename);
                } else {
                    itemIndex = -1;
                }

                // The toast appears only for URIs in the current playlist; deletions of other
                // files pass silently.
                if (itemIndex != -1) {
                    Toast.makeText(podcast, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");

            // Only the load of this screen's own file, Podcast2995_cache.dat, is acted on; LOADED
            // broadcasts for other files are ignored.
            if ((filename != null) && filename.equals("Podcast2995_cache.dat")) {
                // A new PodcastCacheRefreshTask replaces any earlier one in playlistCacheLoader
                // before it runs, and the list is redrawn straight after.
                podcast.playlistCacheLoader = new PodcastCacheRefreshTask(podcast);
                if (podcast.playlistCacheLoader != null) {
                    podcast.playlistCacheLoader.execute();
                }

                ListAdapter adapter = podcast.getListAdapter();
                if (adapter != null) {
                    BaseAdapter baseAdapter = (BaseAdapter) adapter;
                    baseAdapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
        }
    }
}
