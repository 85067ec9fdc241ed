/*
 * Refresh callback; each onRefresh calls refresh(true) on the Rss28162 passed in.
 */
package com.mivorio.dev2392.app217365;

final class FeedPullCallback implements RefreshCallback {
    final Rss28162 feedScreen;

    FeedPullCallback(Rss28162 rss28162) {
        this.feedScreen = rss28162;
    }

    @Override
    public final void onRefresh() {
        this.feedScreen.refresh(true);
    }
}
