package com.mivorio.dev2392.app217365;

/**
 * Kind of a playlist entry, named in the PodcastNNNN_track_types arrays: "asset" (bundled under
 * the playlist folder), "file" (a local file), "podcast" (an episode that can be streamed or
 * downloaded), "stream" (a live stream) or "feed" (a podcast feed that is expanded into episodes).
 */
public enum TrackType {
	ASSET,
	FILE,
	PODCAST,
	STREAM,
	FEED;

	/**
	 * Unknown names count as PODCAST.
	 */
	static TrackType fromName(String name) {
		for (TrackType type : values()) {
			if (type.name().equalsIgnoreCase(name == null ? "" : name.trim()))
				return type;
		}
		return PODCAST;
	}

	public boolean isLiveStream() {
		return this == STREAM;
	}

	public boolean isLocal() {
		return this == ASSET || this == FILE;
	}
}
