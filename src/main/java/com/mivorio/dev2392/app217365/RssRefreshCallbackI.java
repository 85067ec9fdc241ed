package com.mivorio.dev2392.app217365;

/**
 * Delegates each refresh request to the held screen's refreshFeed, passing true.
 */
final class RssRefreshCallbackI implements RefreshCallback {
    final RssFeedScreenI rss;
    RssRefreshCallbackI(RssFeedScreenI rss) {
        this.rss = rss;
    }

    @Override
    public final void onRefresh() {
        rss.refreshFeed(true);
    }
}
