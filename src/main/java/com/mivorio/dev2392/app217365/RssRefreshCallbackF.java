package com.mivorio.dev2392.app217365;

/**
 * Each refresh request becomes a call to the screen's refreshFeed with true.
 */
final class RssRefreshCallbackF implements RefreshCallback {
    final RssFeedScreenF rss;
    RssRefreshCallbackF(RssFeedScreenF rss) {
        this.rss = rss;
    }

    @Override
    public final void onRefresh() {
        rss.refreshFeed(true);
    }
}
