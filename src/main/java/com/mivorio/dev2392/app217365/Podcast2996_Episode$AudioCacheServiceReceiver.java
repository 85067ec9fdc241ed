/*
 * Receives the audio cache service's broadcasts for the episode screen it was built with and
 * mirrors them onto that screen. Every branch except LOADED first checks that the broadcast's URI
 * extra is non-empty and equals the screen's current track URL, so events about other episodes are
 * ignored. getCurrentUrl returns an empty string when no track is shown, so the non-empty check
 * also keeps that case from ever matching. Matching events update the status line, the download
 * progress bar and the options menu through the screen's package-private fields and methods. When
 * a finished download carries the autoplay flag, the receiver also starts the player service.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

   /**
    * Keeps no state of its own beyond the screen reference; the screen creates and registers one
    * instance in onStart and unregisters it in onStop.
    */
   public class Podcast2996_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
      final Podcast2996_Episode episode;

      public Podcast2996_Episode$AudioCacheServiceReceiver(Podcast2996_Episode episode) {
         this.episode = episode;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         // LOADED names a file, not a URI: only the cache file the screen saves in onStop triggers
         // a refresh, since a freshly loaded cache can change which items count as cached and so
         // which menu items are visible.
         if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            if (fileName != null) {
               if (fileName.equals("Podcast2996_cache.dat")) {
                  episode.updateMenuItems();
               }
            }
         } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            // A download has started or advanced for the shown track, so the menu is refreshed;
            // updateMenuItems shows the cancel item once the cache reports DOWNLOADING.
            if (fromUri != null && fromUri.length() > 0) {
               if (fromUri.equals(episode.getCurrentUrl())) {
                  episode.updateMenuItems();
               }
            }
         } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)
                 || "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
               String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
               if (fromUri != null && fromUri.length() > 0) {
                  String currentUrl = episode.getCurrentUrl();
                  if (fromUri.equals(currentUrl)) {
                     // The progress bar is shared with the downloader receiver and looked up
                     // lazily; the lookup can still give null if the layout lacks the view, hence
                     // the second check.
                     if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                     }
                     if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                     }
                     episode.updateMenuItems();
                     // AUTOPLAY defaults to false, so a broadcast without the extra only marks the
                     // item as downloaded.
                     boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                     if (autoPlay) {
                        // The PLAY intent names the track by index with player type 2, the same
                        // type the screen's audio receiver accepts as its own.
                        Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                        episode.setStatus(CacheState.PLAYING);

                        if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
                           // -1 means no position is known: it stays -1 while the audio service is
                           // unbound, and then only the status is stored. With the service at
                           // 42000, for example, setProgressAndStatus(fromUri, 42000, PLAYING)
                           // records both.
                           int seekPosition = -1;
                           if (episode.audioService != null) {
                              seekPosition = episode.audioService.getPosition();
                           }
                           if (seekPosition != -1) {
                              episode.audioCacheService.setProgressAndStatus(fromUri, seekPosition, CacheState.PLAYING);
                           } else {
                              episode.audioCacheService.setStatus(fromUri, CacheState.PLAYING);
                           }
                        }

                        playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX",
                                         episode.trackIndex);
                        playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
                                         2);

                        // startPlayerService starts the service and binds to it when the screen is
                        // not yet connected, otherwise it syncs the seek bar and buttons at once.
                        episode.startPlayerService(playIntent);
                     } else {
                        // Without autoplay the same position bookkeeping runs, but with DOWNLOADED
                        // as the stored status.
                        episode.setStatus(CacheState.DOWNLOADED);

                        if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
                           int seekPosition = -1;
                           if (episode.audioService != null) {
                              seekPosition = episode.audioService.getPosition();
                           }
                           if (seekPosition != -1) {
                              episode.audioCacheService.setProgressAndStatus(fromUri, seekPosition, CacheState.DOWNLOADED);
                           } else {
                              episode.audioCacheService.setStatus(fromUri, CacheState.DOWNLOADED);
                           }
                        }
                     }
                  }
               }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
               String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
               if (fromUri != null && fromUri.length() > 0) {
                  if (fromUri.equals(episode.getCurrentUrl())) {
                     episode.setStatusText(context.getString(R.string.status_deleted));
                     if (episode.handler != null) {
                        // After 4500 ms (4.5 s) ReceiverStateUpdateTask runs on the screen's
                        // handler, which was created with the activity on its main thread.
                        episode.handler.postDelayed(new ReceiverStateUpdateTask(this), 4500);
                     }
                     Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                  }
               }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
               String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
               if (fromUri != null && fromUri.length() > 0) {
                  if (fromUri.equals(episode.getCurrentUrl())) {
                     episode.setStatus(CacheState.CANCELLED);
                     episode.updateMenuItems();
                  }
               }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
               String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
               if (fromUri != null && fromUri.length() > 0) {
                  if (fromUri.equals(episode.getCurrentUrl())) {
                     // A non-empty ERROR_MESSAGE is shown verbatim after "Error: "; otherwise the
                     // generic ERROR label from setStatus is used.
                     String error = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                     if (error != null && error.length() > 0) {
                        episode.setStatusText("Error: " + error);
                     } else {
                        episode.setStatus(CacheState.ERROR);
                     }
                     episode.updateMenuItems();
                  }
               }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
               // STATUS_CHANGE names the file with the FILE extra instead of FROM_URI.
               String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
               if (fromUri != null && fromUri.length() > 0) {
                  String currentUrl = episode.getCurrentUrl();
                  if (fromUri.equals(currentUrl)) {
                     String status = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATUS");
                     if (status != null) {
                        // STATUS must be the exact name of a CacheState constant; valueOf throws
                        // IllegalArgumentException for any other text.
                        CacheState cacheStatus = CacheState.valueOf(status);
                        episode.setStatus(cacheStatus);

                        episode.updateMenuItems();
                     }
                  }
               }
            }
      }
   }
