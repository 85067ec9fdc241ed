/*
 * Long-press listener: passes the pressed position to its Rss28156's onItemLongPress and returns
 * true, so the press counts as consumed and no item click follows.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class FeedEntryLongClick implements AdapterView.OnItemLongClickListener {
    final Rss28156 feedScreen;

    FeedEntryLongClick(Rss28156 rss28156) {
        this.feedScreen = rss28156;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        this.feedScreen.onItemLongPress(i);
        return true;
    }
}
