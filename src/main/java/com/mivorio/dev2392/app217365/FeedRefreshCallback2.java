/*
 * Bridges RefreshCallback to RssSourceDetailActivity: each onRefresh call runs the activity's
 * refresh with the flag set to true.
 */
package com.mivorio.dev2392.app217365;

/**
 * Triggers a refresh of the activity.
 */
final class FeedRefreshCallback2 implements RefreshCallback {
    final RssSourceDetailActivity rssActivity;


    FeedRefreshCallback2(RssSourceDetailActivity rssActivity) {
        this.rssActivity = rssActivity;
    }


    @Override
    public final void onRefresh() {
        rssActivity.refresh(true);
    }
}
