/*
 * Reads artist, album, year and genre from an asset audio file on a background thread, then hands
 * the result to the callback on the UI thread.
 */
package com.mivorio.dev2392.app217365;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads the tags of an audio file bundled in the assets.
 */
public final class AssetTrackInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements TrackInfoTask {
	private final MetadataCallback callback;

	public AssetTrackInfoTask(MetadataCallback callback) {
		this.callback = callback;
	}

	/**
	 * extractMetadata returns null for a tag the file lacks, so any TrackMetadata field may be
	 * null.
	 */
	static TrackMetadata readTags(MediaMetadataRetriever retriever) {
		return new TrackMetadata(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
	}

	@Override
	protected TrackMetadata doInBackground(AssetFileDescriptor... files) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
			return readTags(retriever);
		} catch (RuntimeException e) {
			// A file the retriever cannot open yields null, and that null still reaches the
			// callback.
			return null;
		} finally {
			// Cleanup runs whether or not reading failed, freeing the native retriever and the
			// asset descriptor.
			try {
				retriever.release();
				files[0].close();
			} catch (Exception e) {
				// nothing left to free
			}
		}
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata) {
		// Called with null when reading failed.
		callback.onMetadata(metadata);
	}
}
