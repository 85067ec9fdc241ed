/*
 * Forwards each onRefresh call to the held RssScreen3 as refresh(true), with nothing else in
 * between.
 */
package com.mivorio.dev2392.app217365;

final class ActionCallback2 implements RefreshCallback {
    final RssScreen3 screen;

    ActionCallback2(RssScreen3 rss) {
        this.screen = rss;
    }

    @Override
    public final void onRefresh() {
        this.screen.refresh(true);
    }

}
