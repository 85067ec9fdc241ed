/*
 * Forwards each onRefresh call to the held RssScreen6 as refresh(true), with nothing else in
 * between.
 */
package com.mivorio.dev2392.app217365;

final class ActionCallback5 implements RefreshCallback {
    final RssScreen6 screen;

    ActionCallback5(RssScreen6 rss) {
        this.screen = rss;
    }

    @Override
    public final void onRefresh() {
        this.screen.refresh(true);
    }

}
