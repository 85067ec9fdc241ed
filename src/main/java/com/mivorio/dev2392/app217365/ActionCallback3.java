/*
 * Forwards each onRefresh call to the held RssScreen4 as refresh(true), with nothing else in
 * between.
 */
package com.mivorio.dev2392.app217365;

final class ActionCallback3 implements RefreshCallback {
    final RssScreen4 screen;

    ActionCallback3(RssScreen4 rss) {
        this.screen = rss;
    }

    @Override
    public final void onRefresh() {
        this.screen.refresh(true);
    }

}
