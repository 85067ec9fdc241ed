/*
 * Long-press listener: passes the pressed position to its Rss28160's onItemLongPress and returns
 * true, so the press counts as consumed and no item click follows.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class FeedTileLongClick implements AdapterView.OnItemLongClickListener {
    final Rss28160 feedScreen;

    FeedTileLongClick(Rss28160 rss28160) {
        this.feedScreen = rss28160;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        this.feedScreen.onItemLongPress(i);
        return true;
    }
}
