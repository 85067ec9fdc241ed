/*
 * Answers each refresh callback by calling setRefreshing(true) on the Rss28168 it was built with.
 */
package com.mivorio.dev2392.app217365;

final class RssFeedRefreshListenerC implements RefreshCallback {
    final Rss28168 feed;

    RssFeedRefreshListenerC(Rss28168 feed) {
        this.feed = feed;
    }

    @Override
    public final void onRefresh() {
        this.feed.setRefreshing(true);
    }
}
