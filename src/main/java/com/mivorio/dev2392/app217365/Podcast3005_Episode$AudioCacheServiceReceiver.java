/*
 * Receives broadcasts from the audio cache service and applies them to the episode screen it was
 * built with. Every branch except LOADED acts only when the broadcast's URI or file extra equals
 * the episode's current file, so events for other episodes change nothing. Most branches set the
 * status text or state and then refresh the download menu items through updateDownloadControls.
 * The finished-download branch also hides the progress bar, writes the status and player position
 * into the cache service, and, when autoplay was requested, asks the audio service to play the
 * shown track.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3005_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every branch reads and writes; the receiver keeps no
     * state of its own.
     */
    final Podcast3005_Episode episode;

    public Podcast3005_Episode$AudioCacheServiceReceiver(Podcast3005_Episode episode) {
        this.episode = episode;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // LOADED carries a file name, not a URI; only the name this screen saves its cache under
        // in onStop leads to a menu refresh.
        if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            if ((fileName != null) && (fileName.equals("Podcast3005_cache.dat"))) {
                episode.updateDownloadControls();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            // The length check keeps an empty URI from matching getCurrentFile, which returns an
            // empty value when no item sits at trackIndex.
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentFile()))) {
                this.episode.updateDownloadControls();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // A finished download and a file found already in the cache are handled the same way.
            String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentFile()))) {
                // The progress bar is looked up on first use and kept in the activity field, which
                // FileDownloaderReceiver reads and fills too.
                if (episode.downloadProgress == null)
                    episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
                if (episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.updateDownloadControls();
                // With autoplay the status becomes PLAYING and a play request for the shown track
                // goes to the audio service; without it the status becomes DOWNLOADED and nothing
                // plays.
                if (intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false)) {
                    Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                    episode.setStatus(CacheState.PLAYING);
                    // When the audio service is bound, its current position is stored with the
                    // status so the cache entry keeps a resume point; when unbound, position is -1
                    // and only the status is written.
                    if ((fromUri != null) && (episode.audioCacheService != null) && (episode.playlist != null)) {
                        int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
                        if (position != -1)
                            episode.audioCacheService.setProgressAndStatus(fromUri, position, CacheState.PLAYING);
                        else
                            episode.audioCacheService.setStatus(fromUri, CacheState.PLAYING);
                    }
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", episode.trackIndex);
                    // Player type 2 is the value AudioServiceReceiver requires before it applies
                    // state changes, and the one playCurrent sends, so this request reaches the
                    // same player.
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                    // startAudio starts the service and binds to it only if not bound yet.
                    episode.startAudio(playIntent);
                } else {
                    episode.setStatus(CacheState.DOWNLOADED);
                    if ((fromUri != null) && (episode.audioCacheService != null) && (episode.playlist != null)) {
                        int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
                        if (position != -1)
                            episode.audioCacheService.setProgressAndStatus(fromUri, position, CacheState.DOWNLOADED);
                        else
                            episode.audioCacheService.setStatus(fromUri, CacheState.DOWNLOADED);
                    }
                }
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentFile()))) {
                this.episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.uiHandler != null)
                    episode.uiHandler.postDelayed(new EpisodeStateRunnable(this), 4500L);
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentFile()))) {
                episode.setStatus(CacheState.CANCELLED);
                episode.updateDownloadControls();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentFile()))) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                // A non-empty message from the service replaces the generic ERROR label, e.g.
                // "Error: timeout".
                if ((errorMessage != null) && (errorMessage.length() > 0))
                    episode.setStatusText("Error: " + errorMessage);
                else
                    episode.setStatus(CacheState.ERROR);
                episode.updateDownloadControls();
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names the file in the FILE extra rather than in FROM_URI.
            String file = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
            if ((file != null) && (file.length() > 0) && (file.equals(this.episode.getCurrentFile()))) {
                String statusName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATUS");
                if (statusName != null) {
                    // Enum.valueOf throws IllegalArgumentException when the name matches no
                    // CacheState constant, so senders must use the exact constant name.
                    CacheState status = CacheState.valueOf(statusName);
                    episode.setStatus(status);
                    episode.updateDownloadControls();
                }
            }
        }
    }
}
