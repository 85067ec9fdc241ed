/*
 * Forwards each onRefresh call to the held RssScreen2 as refresh(true), with nothing else in
 * between.
 */
package com.mivorio.dev2392.app217365;

final class ActionCallback1 implements RefreshCallback {
    final RssScreen2 screen;

    ActionCallback1(RssScreen2 rss) {
        this.screen = rss;
    }

    @Override
    public final void onRefresh() {
        this.screen.refresh(true);
    }

}
