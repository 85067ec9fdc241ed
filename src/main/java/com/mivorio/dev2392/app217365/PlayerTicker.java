/*
 * Runnable that, on each run, asks the owning service's player whether it is playing and whether
 * it holds a local file.
 */
package com.mivorio.dev2392.app217365;

final class PlayerTicker implements Runnable {

    final AudioService owner;

    PlayerTicker(final AudioService host) {
        owner = host;
    }

    @Override
    public final void run() {
        owner.player.isPlaying();
        owner.player.isLocalFile();
    }
}
