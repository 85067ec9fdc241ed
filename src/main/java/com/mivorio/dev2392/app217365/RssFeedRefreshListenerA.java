/*
 * Answers each refresh callback by calling setRefreshing(true) on the Rss28166 it was built with.
 */
package com.mivorio.dev2392.app217365;

final class RssFeedRefreshListenerA implements RefreshCallback {
    final Rss28166 feed;

    RssFeedRefreshListenerA(Rss28166 feed) {
        this.feed = feed;
    }

    @Override
    public final void onRefresh() {
        this.feed.setRefreshing(true);
    }
}
