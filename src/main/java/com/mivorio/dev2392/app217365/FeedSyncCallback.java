/*
 * Refresh callback; each onRefresh calls refresh(true) on the Rss28158 passed in.
 */
package com.mivorio.dev2392.app217365;

final class FeedSyncCallback implements RefreshCallback {
    final Rss28158 feedScreen;

    FeedSyncCallback(Rss28158 rss28158) {
        this.feedScreen = rss28158;
    }

    @Override
    public final void onRefresh() {
        this.feedScreen.refresh(true);
    }
}
