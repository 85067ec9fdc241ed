/*
 * Refresh callback; each onRefresh calls refresh(true) on the Rss28161 passed in.
 */
package com.mivorio.dev2392.app217365;

final class FeedResetCallback implements RefreshCallback {
    final Rss28161 feedScreen;

    FeedResetCallback(Rss28161 rss28161) {
        this.feedScreen = rss28161;
    }

    @Override
    public final void onRefresh() {
        this.feedScreen.refresh(true);
    }
}
