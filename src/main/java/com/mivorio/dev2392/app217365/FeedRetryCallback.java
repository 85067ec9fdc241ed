/*
 * Refresh callback; each onRefresh calls refresh(true) on the Rss28160 passed in.
 */
package com.mivorio.dev2392.app217365;

final class FeedRetryCallback implements RefreshCallback {
    final Rss28160 feedScreen;

    FeedRetryCallback(Rss28160 rss28160) {
        this.feedScreen = rss28160;
    }

    @Override
    public final void onRefresh() {
        this.feedScreen.refresh(true);
    }
}
