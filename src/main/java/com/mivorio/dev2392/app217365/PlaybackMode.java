/*
 * Two playback modes: streaming, or downloading before playback.
 */
package com.mivorio.dev2392.app217365;

enum PlaybackMode {
    STREAM,
    DOWNLOAD_AND_PLAY
}
