/*
 * Refresh callback; each onRefresh calls refresh(true) on the Rss28157 passed in.
 */
package com.mivorio.dev2392.app217365;

final class FeedUpdateCallback implements RefreshCallback {
    final Rss28157 feedScreen;

    FeedUpdateCallback(Rss28157 rss28157) {
        this.feedScreen = rss28157;
    }

    @Override
    public final void onRefresh() {
        this.feedScreen.refresh(true);
    }
}
