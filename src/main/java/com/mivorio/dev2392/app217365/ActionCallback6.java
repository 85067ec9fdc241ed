/*
 * Forwards each onRefresh call to the held RssScreen7 as refresh(true), with nothing else in
 * between.
 */
package com.mivorio.dev2392.app217365;

final class ActionCallback6 implements RefreshCallback {
    final RssScreen7 screen;

    ActionCallback6(RssScreen7 rss) {
        this.screen = rss;
    }

    @Override
    public final void onRefresh() {
        this.screen.refresh(true);
    }

}
