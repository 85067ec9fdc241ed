/*
 * Listens for audio-cache broadcasts and mirrors them on the episode screen it was built with.
 * Each branch first matches one action. Every branch except LOADED then acts only when the
 * broadcast's URI or file equals the episode's current file, so events about other episodes are
 * dropped. Matching events change the status line, the download progress bar and the download menu
 * items through the activity's package-private fields and methods. A finished download can also
 * start playback, and a deletion schedules a delayed follow-up on the activity's handler. The
 * activity registers the receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3004_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views, service handles and track index every branch reads and writes.
     */
    final Podcast3004_Episode episode;

    public Podcast3004_Episode$AudioCacheServiceReceiver(Podcast3004_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The action is one of those in the filter built in onStart. An action that matches no
        // branch falls through and is ignored.
        final String action = intent.getAction();
        if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
            final String filename = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            // LOADED is matched by file name, not by URI. It must be the same name onStop passes
            // to saveCache, so loading any other cache file leaves this screen alone.
            if (filename != null && filename.equals("Podcast3004_cache.dat")) {
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING"
                .equals(action)) {
            final String uri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            // A null or empty URI never matches. getCurrentFile returns an empty string when no
            // track is loaded, and the length check keeps that empty value from matching.
            if (uri != null && uri.length() > 0
                    && uri.equals(episode.getCurrentFile())) {
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED"
                .equals(action)
                || "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE"
                .equals(action)) {
            final String uri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (uri != null && uri.length() > 0
                    && uri.equals(episode.getCurrentFile())) {
                // The progress bar is looked up lazily and cached in the activity field. It can
                // still be null when the layout lacks the view, so every use is guarded.
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode
                            .findViewById(R.id.download_progress);
                if (episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.updateDownloadItems();
                // AUTOPLAY defaults to false, so a broadcast without the extra only marks the file
                // as downloaded.
                final boolean autoplay = intent
                        .getBooleanExtra(
                                "com.mivorio.dev2392.app217365.extra.AUTOPLAY",
                                false);
                if (autoplay) { // play
                    final Intent playIntent = new Intent(
                            "com.mivorio.dev2392.app217365.audio.action.PLAY");
                    // The status text reads PLAYING before the play intent is sent, so the label
                    // changes even while the service is still starting.
                    episode.updateStatusText(CacheState.PLAYING);
                    // The cache entry is updated only when the cache service is bound and a
                    // playlist is loaded. Position stays -1 when no audio service is bound. In
                    // that case only the status is written, and the stored progress is kept.
                    // Example: with the audio service at 42000, the call is
                    // setProgressAndStatus(uri, 42000, PLAYING).
                    if (uri != null && episode.audioCacheService != null
                            && episode.playlist != null) {
                        int position = -1;
                        if (episode.audioService != null) {
                            position = episode.audioService
                                    .getPosition();
                        }
                        if (position != -1)
                            episode.audioCacheService.setProgressAndStatus(
                                                            uri, position, CacheState.PLAYING);
                        else
                            episode.audioCacheService
                                                            .setStatus(uri,
                                                                    CacheState.PLAYING);
                    }
                    // The play request carries the shown track index and PLAYER_TYPE 2. That is
                    // the same value AudioServiceReceiver requires before it trusts state
                    // broadcasts.
                    playIntent.putExtra(
                            "com.mivorio.dev2392.app217365.extra.TRACK_INDEX",
                            episode.currentTrack);
                    playIntent.putExtra(
                            "com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
                            2);
                    // startAudioService starts the service and binds to it if not yet bound. If it
                    // is already bound, it only refreshes the progress display.
                    episode.startAudioService(playIntent);
                } else {
                    // This branch mirrors the autoplay branch but records DOWNLOADED and sends no
                    // play request.
                    episode.updateStatusText(CacheState.DOWNLOADED);
                    if (uri != null && episode.audioCacheService != null
                            && episode.playlist != null) {
                        int position = -1;
                        if (episode.audioService != null) {
                            position = episode.audioService
                                    .getPosition();
                        }
                        if (position != -1)
                            episode.audioCacheService.setProgressAndStatus(
                                    uri, position, CacheState.DOWNLOADED);
                        else
                            episode.audioCacheService.setStatus(uri,
                                    CacheState.DOWNLOADED);
                    }
                }
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED"
                .equals(action)) {
            final String uri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (uri != null && uri.length() > 0
                    && uri.equals(episode.getCurrentFile())) {
                // The deleted status shows at once. EpisodeReceiverStateUpdater, built on this
                // receiver, is posted to run 4500 ms later on the activity's handler. The handler
                // is final, so the null check only guards construction order.
                episode.showStatus(context
                        .getString(R.string.status_deleted));
                if (episode.handler != null) {
                    episode.handler.postDelayed(new EpisodeReceiverStateUpdater(this),
                                            4500);
                }
                // The toast uses the activity, not the broadcast context, so it is tied to the
                // visible screen.
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG)
                                	.show();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED"
                .equals(action)) {
            final String uri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (uri != null && uri.length() > 0
                    && uri.equals(episode.getCurrentFile())) {
                episode.updateStatusText(CacheState.CANCELLED);
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR"
                .equals(action)) {
            final String uri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (uri != null && uri.length() > 0
                    && uri.equals(episode.getCurrentFile())) {
                // A non-empty message from the cache service is shown after "Error: ". Otherwise
                // the generic ERROR label from updateStatusText is used.
                final String errorMessage = intent
                        .getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0)
                    episode.showStatus("Error: " + errorMessage);
                else
                    episode.updateStatusText(CacheState.ERROR);
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE"
                .equals(action)) {
            // STATUS_CHANGE names the file in the FILE extra rather than FROM_URI, but it is
            // matched the same way.
            final String file = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
            if (file != null && file.length() > 0
                    && file.equals(episode.getCurrentFile())) {
                String status = intent
                        .getStringExtra("com.mivorio.dev2392.app217365.extra.STATUS");
                if (status != null) {
                    // CacheState.valueOf throws IllegalArgumentException for a name that is not a
                    // constant. Only a null status is skipped.
                    final CacheState cs = CacheState
                            .valueOf(status);
                    episode.updateStatusText(cs);
                    episode.updateDownloadItems();
                }
            }
        }
    }
}
