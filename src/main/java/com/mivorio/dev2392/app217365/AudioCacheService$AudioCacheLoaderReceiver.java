/*
 * Handles the cache loader's results for the owning AudioCacheService and acts only on a broadcast
 * whose FILENAME equals the service's loadingFile, so a reply for any other name is dropped. On
 * LOADED it installs the parcelled map as the service's cache, records the name as loadedFile,
 * clears a matching queuedFile, attaches a listener to the new map and rebroadcasts. On CANCELLED
 * or ERROR it only rebroadcasts the outcome. Each accepted outcome resets loading and loadingFile,
 * so the service can start another load.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        String stringExtra;
        if ("com.mivorio.dev2392.app217365.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            stringExtra = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            if (stringExtra != null && stringExtra.equals(this.service.loadingFile)) {
                this.service.loadedFile = stringExtra;
                // The received map replaces the service's cache object outright, so the listener
                // attached in onCreate belongs to the old map and has to be set again on this one.
                this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev2392.app217365.extra.AUDIO_CACHE");
                if (stringExtra.equals(this.service.queuedFile)) {
                    this.service.queuedFile = "";
                }
                this.service.cache.setListener(new MapCallback(this));
                this.service.broadcastLoaded(stringExtra);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
             stringExtra = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            if (stringExtra != null && stringExtra.equals(this.service.loadingFile)) {
                this.service.broadcastCancelled(stringExtra);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            stringExtra = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            if (stringExtra != null && stringExtra.equals(this.service.loadingFile)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
    }
    
    public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }
}
