/*
 * Refresh callback; each onRefresh calls refresh(true) on the Rss28155 passed in.
 */
package com.mivorio.dev2392.app217365;

final class FeedRefreshCallback implements RefreshCallback {
    final Rss28155 feedScreen;

    FeedRefreshCallback(Rss28155 rss28155) {
        this.feedScreen = rss28155;
    }

    @Override
    public final void onRefresh() {
        this.feedScreen.refresh(true);
    }
}
