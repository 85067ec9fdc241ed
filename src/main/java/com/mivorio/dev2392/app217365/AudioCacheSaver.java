/*
 * Runs on the IntentService worker thread, one request at a time. It writes the parcelled map in
 * AudioCacheMap's stream format and replies with a broadcast. The reply carries FILENAME back so a
 * listener can match it to its request.
 */
package com.mivorio.dev2392.app217365;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the private file FILENAME and answers with
 * AudioCacheSaver.broadcast.SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev2392.app217365.extra.AUDIO_CACHE");
		// Stays SAVED unless writing throws an IOException.
		String result = "SAVED";
		try {
			// MODE_PRIVATE replaces any earlier file with the same name, so each save overwrites
			// the whole map.
			DataOutputStream out = new DataOutputStream(openFileOutput(fileName, MODE_PRIVATE));
			try {
				cache.writeTo(out);
			} finally {
				// Closing in finally releases the file even when writeTo fails partway.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = "ERROR";
		}
		Intent reply = new Intent("com.mivorio.dev2392.app217365.AudioCacheSaver.broadcast." + result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", fileName);
		sendBroadcast(reply);
	}
}
