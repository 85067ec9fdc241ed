/*
 * Listens for audio cache broadcasts and mirrors them onto the episode screen held in the episode
 * field. Each action is matched by its string. Events carry either a source URI or a file name,
 * and only those that match the episode's current track, or the fixed cache file, change anything,
 * so broadcasts for other tracks are ignored. A matched event sets the status text, may hide the
 * download progress bar, and refreshes the options menu through updateMenuItems. A finished or
 * already cached download also writes the status and playback position to the cache service and,
 * when the AUTOPLAY extra is set, starts playback. The activity registers this receiver in onStart
 * and unregisters it in onStop.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast2995_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver updates. Its package-private fields, such as downloadProgress,
     * cacheService, audioService, playlist and handler, are read and written directly, so any of
     * them may be null while a service is unbound.
     */
    final Podcast2995_Episode episode;

    public Podcast2995_Episode$AudioCacheServiceReceiver(Podcast2995_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
            final String fileName = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");

            // LOADED is compared with the fixed cache file name that the activity's onStop passes
            // to saveCache, not with a track URI, so any other file name is ignored.
            if ((fileName != null) && (fileName.equals("Podcast2995_cache.dat"))) {
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            final String fromUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");

            // The length test keeps an empty extra from matching, because getCurrentUri returns an
            // empty string when no item is shown. The same three-part test guards every URI-based
            // branch below.
            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(episode.getCurrentUri()))) {
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED"
                .equals(action)
                || "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            final String fromUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(episode.getCurrentUri()))) {
                // Looks the progress bar up on first use and keeps it in the shared field. If the
                // layout has no such view, the field stays null and hiding is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode
                            .findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateMenuItems();

                // The extra defaults to false, so a broadcast without AUTOPLAY takes the
                // DOWNLOADED branch.
                final boolean autoPlay = intent
                        .getBooleanExtra(
                                "com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);

                if (autoPlay) {
                    final Intent playIntent = new Intent(
                            "com.mivorio.dev2392.app217365.audio.action.PLAY");

                    // The status label is set before playback is requested, so the screen shows
                    // PLAYING even while the service is still starting.
                    episode.setStatus(CacheState.PLAYING);

                    // fromUri is already known to be non-null here. The cache write also needs the
                    // cache service bound and a playlist present, otherwise only the label
                    // changes.
                    if (fromUri != null && episode.cacheService != null
                            && episode.playlist != null) {
                        // The value -1 stays when the audio service is unbound, and then only the
                        // status is stored. Example: a bound service at position 42000 gives
                        // setProgressAndStatus(uri, 42000, PLAYING).
                        int time = -1;

                        if (episode.audioService != null) {
                            time = episode.audioService.getPosition();
                        }

                        if (time != -1) {
                            episode.cacheService.setProgressAndStatus(fromUri, time,
                                    CacheState.PLAYING);
                        } else {
                            episode.cacheService.setStatus(fromUri, CacheState.PLAYING);
                        }
                    }

                    // The intent carries the same track index and player type 2 that playWithMode
                    // uses. startPlayback starts the service and binds to it if it is not yet
                    // connected.
                    playIntent.putExtra(
                            "com.mivorio.dev2392.app217365.extra.TRACK_INDEX",
                            episode.trackIndex);

                    playIntent.putExtra(
                            "com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
                            2);

                    episode.startPlayback(playIntent);
                } else {
                    episode.setStatus(CacheState.DOWNLOADED);

                    if (fromUri != null && episode.cacheService != null
                            && episode.playlist != null) {
                        int time = -1;

                        if (episode.audioService != null) {
                            time = episode.audioService.getPosition();
                        }

                        if (time != -1) {
                            episode.cacheService.setProgressAndStatus(fromUri, time,
                                    CacheState.DOWNLOADED);
                        } else {
                            episode.cacheService.setStatus(fromUri,
                                    CacheState.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED"
                .equals(action)) {
            final String fromUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(episode.getCurrentUri()))) {
                episode
                        .setStatusMessage(context
                                .getString(R.string.status_deleted));

                // The runnable is given this receiver and runs after 4500 ms on the activity's
                // handler, so the deleted message stays on screen at least that long.
                if (episode.handler != null) {
                    episode.handler.postDelayed(
                            new EpisodeCacheStateRunnable(this), 4500);
                }

                // The activity itself is the Toast context, so the message belongs to the episode
                // screen rather than to the broadcast's context.
                Toast.makeText(
                        episode,
                        context.getString(R.string.downloaded_file_deleted),
                        Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED"
                .equals(action)) {
            final String fromUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(episode.getCurrentUri()))) {
                episode.setStatus(CacheState.CANCELLED);

                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR"
                .equals(action)) {
            final String fromUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(episode.getCurrentUri()))) {
                final String errorMessage = intent
                        .getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");

                // A non-empty message from the sender is shown after "Error: "; a missing or empty
                // one falls back to the ERROR label.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusMessage("Error: " + errorMessage);
                } else {
                    episode.setStatus(CacheState.ERROR);
                }

                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names the track in the FILE extra rather than FROM_URI, but it is
            // still compared with the current URI.
            final String fileName = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");

            if ((fileName != null) && (fileName.length() > 0)
                    && (fileName.equals(episode.getCurrentUri()))) {
                final String statusString = intent
                        .getStringExtra("com.mivorio.dev2392.app217365.extra.STATUS");

                if (statusString != null) {
                    // CacheState.valueOf throws IllegalArgumentException when the string names no
                    // constant, and nothing in this method catches it.
                    final CacheState status = CacheState
                            .valueOf(statusString);

                    episode.setStatus(status);

                    episode.updateMenuItems();
                }
            }
        }
    }
}
