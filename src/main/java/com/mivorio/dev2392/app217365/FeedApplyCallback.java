/*
 * Refresh callback; each onRefresh calls refresh(true) on the Rss28163 passed in.
 */
package com.mivorio.dev2392.app217365;

final class FeedApplyCallback implements RefreshCallback {
    final Rss28163 feedScreen;

    FeedApplyCallback(Rss28163 rss28163) {
        this.feedScreen = rss28163;
    }

    @Override
    public final void onRefresh() {
        this.feedScreen.refresh(true);
    }
}
