/*
 * Calls the held Rss28190's refresh(true) each time onRefresh fires.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback190 implements RefreshCallback {
    final Rss28190 feed;

    RssRefreshCallback190(Rss28190 feed) {
        this.feed = feed;
    }

    @Override
    public final void onRefresh() {
        this.feed.refresh(true);
    }
}
