package com.mivorio.dev2392.app217365;

/**
 * Receives a live stream's status read by RemoteTrackInfoTask, on the main thread.
 */
public interface StreamInfoCallback {
	void onStreamInfo(StreamInfo info);
}
