/*
 * Long-press listener: passes the pressed position to its Rss28162's onItemLongPress and returns
 * true, so the press counts as consumed and no item click follows.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class FeedChipLongClick implements AdapterView.OnItemLongClickListener {
    final Rss28162 feedScreen;

    FeedChipLongClick(Rss28162 rss28162) {
        this.feedScreen = rss28162;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        this.feedScreen.onItemLongPress(i);
        return true;
    }
}
