/*
 * Copies the file downloader's progress into the service's cache and rebroadcasts it under the
 * cache's own actions. Each broadcast is keyed by FROM_URI and is ignored when that uri is null,
 * empty or not an item of the service cache. DOWNLOADING sets the status and forwards the
 * destination path. DOWNLOADED flags the item complete, sets its status and forwards the autoplay
 * flag. CANCELLED only updates the status, and ERROR sets the status and reports the failure. The
 * receiver reads service.cache directly, so the service must hold a cache for as long as the
 * receiver is registered.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    private final AudioCacheService service;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        String fromUri;
         
        if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                 // Only uris that are already items in the cache are tracked, so a download for an
                 // unknown uri gets no status and no rebroadcast.
                 if (this.service.cache.hasItem(fromUri)) {
                 final String stringExtra = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.TO_PATH");
                this.service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(fromUri, stringExtra);
                }
            }
        } 
        if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (this.service.cache.hasItem(fromUri)) {
                 final String stringExtra = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.TO_PATH");
                // The item is flagged complete as well as given the DOWNLOADED status, whereas
                // CANCELLED and ERROR change only the status.
                this.service.cache.setComplete(fromUri, true);
                this.service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                 // AUTOPLAY defaults to false when the downloader does not send it, and is passed
                 // through unchanged in the rebroadcast.
                 final boolean booleanExtra = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(fromUri, stringExtra, booleanExtra);
                }
            }
        } else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED".equals(action)) {
             fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
                this.service.cache.setStatus(fromUri, CacheState.CANCELLED);
            }
        } else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR".equals(action)) {
             fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
                this.service.cache.setStatus(fromUri, CacheState.ERROR);
                 final String stringExtra2 = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                // A missing or empty message falls back to broadcastError, which sends an empty
                // FILE; a message is sent with the uri as FILE.
                if (stringExtra2 != null && stringExtra2.length() > 0) {
                    this.service.broadcastErrorMessage(fromUri, stringExtra2);
                }
                else {
                    this.service.broadcastError();
                }
            }
        }
    }
    
    public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }
}
