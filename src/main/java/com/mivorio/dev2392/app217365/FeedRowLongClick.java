/*
 * Long-press listener: passes the pressed position to its Rss28157's onItemLongPress and returns
 * true, so the press counts as consumed and no item click follows.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class FeedRowLongClick implements AdapterView.OnItemLongClickListener {
    final Rss28157 feedScreen;

    FeedRowLongClick(Rss28157 rss28157) {
        this.feedScreen = rss28157;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        this.feedScreen.onItemLongPress(i);
        return true;
    }
}
