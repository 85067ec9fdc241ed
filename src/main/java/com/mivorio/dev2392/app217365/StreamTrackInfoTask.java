/*
 * Runs MediaMetadataRetriever over the first uri on a background thread and passes it to
 * AssetTrackInfoTask.readTags. The result, or null on failure, reaches the callback on the main
 * thread.
 */
package com.mivorio.dev2392.app217365;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a remote or local audio file given by its uri.
 */
public final class StreamTrackInfoTask extends AsyncTask<String, Void, TrackMetadata> implements TrackInfoTask {
	private final MetadataCallback callback;

	public StreamTrackInfoTask(MetadataCallback callback) {
		this.callback = callback;
	}

	@Override
	protected TrackMetadata doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// http and https uris use the overload that takes a header map, here an empty one;
			// anything else is treated as a file path.
			if (uris[0].startsWith("http"))
				retriever.setDataSource(uris[0], new HashMap<String, String>());
			else
				retriever.setDataSource(uris[0]);
			return AssetTrackInfoTask.readTags(retriever);
		} catch (RuntimeException e) {
			// The callback receives null and must handle it.
			return null;
		} finally {
			try {
				// Runs on success and on failure alike; errors from release are ignored.
				retriever.release();
			} catch (Exception e) {
				// nothing left to free
			}
		}
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata) {
		callback.onMetadata(metadata);
	}
}
