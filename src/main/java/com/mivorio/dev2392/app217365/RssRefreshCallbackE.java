package com.mivorio.dev2392.app217365;

/**
 * Handles a refresh request by invoking refreshFeed(true) on the held screen.
 */
final class RssRefreshCallbackE implements RefreshCallback {
    final RssFeedScreenE rss;
    RssRefreshCallbackE(RssFeedScreenE rss) {
        this.rss = rss;
    }

    @Override
    public final void onRefresh() {
        rss.refreshFeed(true);
    }
}
