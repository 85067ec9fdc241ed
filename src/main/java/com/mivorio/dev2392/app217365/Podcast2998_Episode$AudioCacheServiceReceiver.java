/*
 * Listens for audio cache broadcasts and mirrors each one onto the episode screen it was built
 * with, updating status text, the download progress bar and the options menu. Every branch except
 * LOADED acts only when the broadcast names the URL of the episode's current track, so events for
 * other items are dropped. LOADED is matched by cache file name instead. A finished download that
 * carries the autoplay flag starts playback of the current track through the episode. The DELETED
 * branch posts a delayed task on the episode's handler.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast2998_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose views and services every branch updates; the receiver keeps no state of its
     * own, so all decisions read the episode's current fields.
     */
    final Podcast2998_Episode episode;

    public Podcast2998_Episode$AudioCacheServiceReceiver(Podcast2998_Episode episode) {
        super();
        this.episode = episode;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the cache file name that the episode passes to saveCache in onStop is matched, so
        // loads of other cache files leave this screen alone.
        if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
            String str = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            if (str != null && str.equals("Podcast2998_cache.dat")) {
                this.episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String str = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            // The empty-string check matters because getCurrentItemUrl returns "" when no item is
            // shown; without it a broadcast with an empty URI would match that case.
            if (str != null && str.length() > 0 && str.equals(episode.getCurrentItemUrl())) {
                this.episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String str = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (str != null && str.length() > 0 && str.equals(episode.getCurrentItemUrl())) {
                this.episode.hideDownloadProgress();
                this.episode.updateMenuVisibility();
                // With autoplay the item is marked PLAYING on screen and in the cache, and a PLAY
                // intent for the current track goes through startPlayback, which also binds the
                // audio service on first use; the return skips the DOWNLOADED marking below.
                if (intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false)) {
                    Intent intent2 = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                    this.episode.showCacheStatus(CacheState.PLAYING);
                    this.episode.saveItemState(str, CacheState.PLAYING);
                    intent2.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", this.episode.currentTrack);
                    // Player type 2 is the value the audio service receiver requires before it
                    // applies state broadcasts to this screen.
                    intent2.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                    this.episode.startPlayback(intent2);
                    return;
                }
                // saveItemState also records the player position when the audio service is bound,
                // otherwise only the DOWNLOADED status.
                this.episode.showCacheStatus(CacheState.DOWNLOADED);
                this.episode.saveItemState(str, CacheState.DOWNLOADED);
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
            String str = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (str != null && str.length() > 0 && str.equals(episode.getCurrentItemUrl())) {
                this.episode.setStatusText(context.getString(R.string.status_deleted));
                if (this.episode.handler != null) {
                    // The deleted message stays in the status line until EpisodeStateTask runs
                    // 4500 ms later.
                    this.episode.handler.postDelayed(new EpisodeStateTask(this), 4500);
                }
                Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
            String str = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (str != null && str.length() > 0 && str.equals(episode.getCurrentItemUrl())) {
                this.episode.showCacheStatus(CacheState.CANCELLED);
                this.episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
            String str = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (str != null && str.length() > 0 && str.equals(episode.getCurrentItemUrl())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                // A null or empty message falls back to the generic ERROR label; otherwise the
                // message text itself is shown.
                if (errorMessage == null || errorMessage.length() <= 0) {
                    this.episode.showCacheStatus(CacheState.ERROR);
                } else {
                    this.episode.setStatusText("Error: " + errorMessage);
                }
                this.episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // This action names its item with the FILE extra, not FROM_URI like the other actions.
            String str = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
            if (str != null && str.length() > 0 && str.equals(episode.getCurrentItemUrl())) {
                str = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATUS");
                if (str != null) {
                    // The status extra must be the exact name of a CacheState constant; any other
                    // text makes Enum.valueOf throw IllegalArgumentException here.
                    CacheState valueOf = CacheState.valueOf(str);
                    this.episode.showCacheStatus(valueOf);
                    this.episode.updateMenuVisibility();
                }
            }
        }
    }
}
