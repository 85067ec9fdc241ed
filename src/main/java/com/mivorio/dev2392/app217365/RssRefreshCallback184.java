/*
 * Calls the held Rss28184's refresh(true) each time onRefresh fires.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback184 implements RefreshCallback {
    final Rss28184 feed;

    RssRefreshCallback184(Rss28184 feed) {
        this.feed = feed;
    }

    @Override
    public final void onRefresh() {
        this.feed.refresh(true);
    }
}
