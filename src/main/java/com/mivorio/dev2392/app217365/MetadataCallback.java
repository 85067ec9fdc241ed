package com.mivorio.dev2392.app217365;

/**
 * Receives the tags read by StreamTrackInfoTask or AssetTrackInfoTask (null when none could be
 * read), on the main thread.
 */
public interface MetadataCallback {
	void onMetadata(TrackMetadata metadata);
}
