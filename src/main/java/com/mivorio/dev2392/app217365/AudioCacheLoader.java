package com.mivorio.dev2392.app217365;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map saved in the private file FILENAME and answers with
 * AudioCacheLoader.broadcast.LOADED (AUDIO_CACHE; an empty map when nothing was saved yet) or
 * ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
		AudioCacheMap cache;
		try {
			DataInputStream in = new DataInputStream(openFileInput(fileName));
			try {
				cache = AudioCacheMap.readFrom(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			cache = new AudioCacheMap();
		} catch (IOException e) {
			e.printStackTrace();
			cache = null;
		}
		Intent reply = new Intent("com.mivorio.dev2392.app217365.AudioCacheLoader.broadcast." + (cache != null ? "LOADED" : "ERROR"));
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", fileName);
		if (cache != null)
			reply.putExtra("com.mivorio.dev2392.app217365.extra.AUDIO_CACHE", cache);
		sendBroadcast(reply);
	}
}
