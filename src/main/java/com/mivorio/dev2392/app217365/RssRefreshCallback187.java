/*
 * Calls the held Rss28187's refresh(true) each time onRefresh fires.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback187 implements RefreshCallback {
    final Rss28187 feed;

    RssRefreshCallback187(Rss28187 feed) {
        this.feed = feed;
    }

    @Override
    public final void onRefresh() {
        this.feed.refresh(true);
    }
}
