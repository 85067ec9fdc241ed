/*
 * Answers each refresh callback by calling setRefreshing(true) on the Rss28169 it was built with.
 */
package com.mivorio.dev2392.app217365;

final class RssFeedRefreshListenerD implements RefreshCallback {
    final Rss28169 feed;

    RssFeedRefreshListenerD(Rss28169 feed) {
        this.feed = feed;
    }

    @Override
    public final void onRefresh() {
        this.feed.setRefreshing(true);
    }
}
