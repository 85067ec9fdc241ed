/*
 * Long-press listener: passes the pressed position to its Rss28161's onItemLongPress and returns
 * true, so the press counts as consumed and no item click follows.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class FeedSlotLongClick implements AdapterView.OnItemLongClickListener {
    final Rss28161 feedScreen;

    FeedSlotLongClick(Rss28161 rss28161) {
        this.feedScreen = rss28161;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        this.feedScreen.onItemLongPress(i);
        return true;
    }
}
