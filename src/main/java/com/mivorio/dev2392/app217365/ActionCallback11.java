/*
 * Forwards each onRefresh call to the held RssScreen12 as refresh(true), with nothing else in
 * between.
 */
package com.mivorio.dev2392.app217365;

final class ActionCallback11 implements RefreshCallback {
    final RssScreen12 screen;

    ActionCallback11(RssScreen12 rss) {
        this.screen = rss;
    }

    @Override
    public final void onRefresh() {
        this.screen.refresh(true);
    }

}
