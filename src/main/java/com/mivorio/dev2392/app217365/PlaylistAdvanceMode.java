package com.mivorio.dev2392.app217365;

/**
 * Why a playlist moves to another track: MANUAL when the user asks for it, AUTOMATIC when a track
 * has finished. A playlist built with MANUAL does not move on by itself when a track finishes,
 * unless a repeat mode is set.
 */
public enum PlaylistAdvanceMode {
	MANUAL,
	AUTOMATIC
}
