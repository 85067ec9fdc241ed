/*
 * Immutable value holding a stream's status counts, bitrate and two strings, with public getters.
 * Only code in this package can construct one.
 */
package com.mivorio.dev2392.app217365;

/**
 * A Shoutcast server's status line (its 7.html page): listeners, status, bitrate and the title
 * being played. empty() stands for "no answer".
 */
public final class StreamInfo {
	/**
	 * All counts are zero and both strings empty, so getStatus() reads as off air; empty() returns
	 * this one instance every time.
	 */
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "", "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;
	private final String description;

	/**
	 * Takes the current listener count, status, peak, max, unique count and bitrate in that order,
	 * so two swapped int arguments still compile.
	 */
	StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
			int bitrate, String songTitle, String description) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
		this.description = description;
	}

	public static StreamInfo empty() {
		return EMPTY;
	}

	/**
	 * Not 0 while the stream is on air.
	 */
	public int getStatus() {
		return status;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public String getDescription() {
		return description;
	}
}
