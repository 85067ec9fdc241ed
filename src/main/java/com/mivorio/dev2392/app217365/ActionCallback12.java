/*
 * Forwards each onRefresh call to the held RssScreen13 as refresh(true), with nothing else in
 * between.
 */
package com.mivorio.dev2392.app217365;

final class ActionCallback12 implements RefreshCallback {
    final RssScreen13 screen;

    ActionCallback12(RssScreen13 rss) {
        this.screen = rss;
    }

    @Override
    public final void onRefresh() {
        this.screen.refresh(true);
    }

}
