/*
 * Forwards each onRefresh call to the held RssScreen9 as refresh(true), with nothing else in
 * between.
 */
package com.mivorio.dev2392.app217365;

final class ActionCallback8 implements RefreshCallback {
    final RssScreen9 screen;

    ActionCallback8(RssScreen9 rss) {
        this.screen = rss;
    }

    @Override
    public final void onRefresh() {
        this.screen.refresh(true);
    }

}
