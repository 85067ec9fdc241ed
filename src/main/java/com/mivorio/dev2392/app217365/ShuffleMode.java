package com.mivorio.dev2392.app217365;

/**
 * Order in which a playlist is played.
 */
public enum ShuffleMode {
	SEQUENTIAL,
	SHUFFLE
}
