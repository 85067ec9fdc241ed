/*
 * Answers each refresh callback by calling setRefreshing(true) on the Rss28170 it was built with.
 */
package com.mivorio.dev2392.app217365;

final class RssFeedRefreshListenerE implements RefreshCallback {
    final Rss28170 feed;

    RssFeedRefreshListenerE(Rss28170 feed) {
        this.feed = feed;
    }

    @Override
    public final void onRefresh() {
        this.feed.setRefreshing(true);
    }
}
