/*
 * Long-press listener: passes the pressed position to its Rss28158's onItemLongPress and returns
 * true, so the press counts as consumed and no item click follows.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class FeedCellLongClick implements AdapterView.OnItemLongClickListener {
    final Rss28158 feedScreen;

    FeedCellLongClick(Rss28158 rss28158) {
        this.feedScreen = rss28158;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        this.feedScreen.onItemLongPress(i);
        return true;
    }
}
