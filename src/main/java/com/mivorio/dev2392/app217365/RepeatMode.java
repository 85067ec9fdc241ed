package com.mivorio.dev2392.app217365;

/**
 * What the player does at the end of a track: stop at the end of the list, repeat the track, or
 * start the list again.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
