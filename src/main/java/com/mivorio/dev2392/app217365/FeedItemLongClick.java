/*
 * Long-press listener: passes the pressed position to its Rss28155's onItemLongPress and returns
 * true, so the press counts as consumed and no item click follows.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class FeedItemLongClick implements AdapterView.OnItemLongClickListener {
    final Rss28155 feedScreen;

    FeedItemLongClick(Rss28155 rss28155) {
        this.feedScreen = rss28155;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        this.feedScreen.onItemLongPress(i);
        return true;
    }
}
