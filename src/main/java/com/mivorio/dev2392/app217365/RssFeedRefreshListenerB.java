/*
 * Answers each refresh callback by calling setRefreshing(true) on the Rss28167 it was built with.
 */
package com.mivorio.dev2392.app217365;

final class RssFeedRefreshListenerB implements RefreshCallback {
    final Rss28167 feed;

    RssFeedRefreshListenerB(Rss28167 feed) {
        this.feed = feed;
    }

    @Override
    public final void onRefresh() {
        this.feed.setRefreshing(true);
    }
}
