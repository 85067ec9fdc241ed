/*
 * Handles the cache saver's results for the owning AudioCacheService and acts only when the
 * broadcast's FILENAME equals the service's savingFile. SAVED, CANCELLED and ERROR each
 * rebroadcast their outcome, clear saving and savingFile, and then start loading any non-empty
 * queuedFile. This completes the save-then-load sequence that playItem starts when it switches
 * caches: the queued load runs once the save has ended, whether it succeeded, was cancelled or
 * failed.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    private final AudioCacheService service;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        String stringExtra;
        if ("com.mivorio.dev2392.app217365.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            stringExtra = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            if (stringExtra != null && stringExtra.equals(this.service.savingFile)) {
                this.service.broadcastSaved(stringExtra);
                this.service.saving = false;
                this.service.savingFile = "";
                // loadCache clears queuedFile itself when the name matches, and the reset after
                // the call covers the case where loadCache returns early, for example because that
                // name is already loadingFile. Example: with "a" loaded, playItem("b") sets
                // queuedFile to "b" and saves "a"; SAVED for "a" then calls loadCache("b").
                if (this.service.queuedFile != null && this.service.queuedFile.length() > 0) {
                    this.service.loadCache(this.service.queuedFile);
                    this.service.queuedFile = "";
                }
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
             stringExtra = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            if (stringExtra != null && stringExtra.equals(this.service.savingFile)) {
                this.service.broadcastCancelled(stringExtra);
                this.service.saving = false;
                this.service.savingFile = "";
                if (this.service.queuedFile != null && this.service.queuedFile.length() > 0) {
                    this.service.loadCache(this.service.queuedFile);
                    this.service.queuedFile = "";
                }
            }
        } else if ("com.mivorio.dev2392.app217365.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            stringExtra = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            if (stringExtra != null && stringExtra.equals(this.service.savingFile)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFile = "";
                if (this.service.queuedFile != null && this.service.queuedFile.length() > 0) {
                    this.service.loadCache(this.service.queuedFile);
                    this.service.queuedFile = "";
                }
            }
        }
    }
    
    public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }
}
