/*
 * Forwards each onRefresh call to the held RssScreen11 as refresh(true), with nothing else in
 * between.
 */
package com.mivorio.dev2392.app217365;

final class ActionCallback10 implements RefreshCallback {
    final RssScreen11 screen;

    ActionCallback10(RssScreen11 rss) {
        this.screen = rss;
    }

    @Override
    public final void onRefresh() {
        this.screen.refresh(true);
    }

}
