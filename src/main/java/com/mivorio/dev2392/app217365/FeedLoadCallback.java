/*
 * Refresh callback; each onRefresh calls refresh(true) on the Rss28164 passed in.
 */
package com.mivorio.dev2392.app217365;

final class FeedLoadCallback implements RefreshCallback {
    final Rss28164 feedScreen;

    FeedLoadCallback(Rss28164 rss28164) {
        this.feedScreen = rss28164;
    }

    @Override
    public final void onRefresh() {
        this.feedScreen.refresh(true);
    }
}
