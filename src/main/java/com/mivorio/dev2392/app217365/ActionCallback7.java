/*
 * Forwards each onRefresh call to the held RssScreen8 as refresh(true), with nothing else in
 * between.
 */
package com.mivorio.dev2392.app217365;

final class ActionCallback7 implements RefreshCallback {
    final RssScreen8 screen;

    ActionCallback7(RssScreen8 rss) {
        this.screen = rss;
    }

    @Override
    public final void onRefresh() {
        this.screen.refresh(true);
    }

}
