/*
 * Answers each refresh callback by calling setRefreshing(true) on the Rss28171 it was built with.
 */
package com.mivorio.dev2392.app217365;

final class RssFeedRefreshListenerF implements RefreshCallback {
    final Rss28171 feed;

    RssFeedRefreshListenerF(Rss28171 feed) {
        this.feed = feed;
    }

    @Override
    public final void onRefresh() {
        this.feed.setRefreshing(true);
    }
}
