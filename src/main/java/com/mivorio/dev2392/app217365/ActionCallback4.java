/*
 * Forwards each onRefresh call to the held RssScreen5 as refresh(true), with nothing else in
 * between.
 */
package com.mivorio.dev2392.app217365;

final class ActionCallback4 implements RefreshCallback {
    final RssScreen5 screen;

    ActionCallback4(RssScreen5 rss) {
        this.screen = rss;
    }

    @Override
    public final void onRefresh() {
        this.screen.refresh(true);
    }

}
