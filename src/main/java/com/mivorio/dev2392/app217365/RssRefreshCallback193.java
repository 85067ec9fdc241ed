/*
 * Calls the held Rss28193's refresh(true) each time onRefresh fires.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback193 implements RefreshCallback {
    final Rss28193 feed;

    RssRefreshCallback193(Rss28193 feed) {
        this.feed = feed;
    }

    @Override
    public final void onRefresh() {
        this.feed.refresh(true);
    }
}
