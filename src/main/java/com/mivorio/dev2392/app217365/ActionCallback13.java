/*
 * Forwards each onRefresh call to the held RssScreen14 as refresh(true), with nothing else in
 * between.
 */
package com.mivorio.dev2392.app217365;

final class ActionCallback13 implements RefreshCallback {
    final RssScreen14 screen;

    ActionCallback13(RssScreen14 rss) {
        this.screen = rss;
    }

    @Override
    public final void onRefresh() {
        this.screen.refresh(true);
    }

}
