/*
 * Refresh callback; each onRefresh calls refresh(true) on the Rss28156 passed in.
 */
package com.mivorio.dev2392.app217365;

final class FeedReloadCallback implements RefreshCallback {
    final Rss28156 feedScreen;

    FeedReloadCallback(Rss28156 rss28156) {
        this.feedScreen = rss28156;
    }

    @Override
    public final void onRefresh() {
        this.feedScreen.refresh(true);
    }
}
