/*
 * Forwards each onRefresh call to the held RssScreen10 as refresh(true), with nothing else in
 * between.
 */
package com.mivorio.dev2392.app217365;

final class ActionCallback9 implements RefreshCallback {
    final RssScreen10 screen;

    ActionCallback9(RssScreen10 rss) {
        this.screen = rss;
    }

    @Override
    public final void onRefresh() {
        this.screen.refresh(true);
    }

}
