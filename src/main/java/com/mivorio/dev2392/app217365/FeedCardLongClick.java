/*
 * Long-press listener: passes the pressed position to its Rss28163's onItemLongPress and returns
 * true, so the press counts as consumed and no item click follows.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class FeedCardLongClick implements AdapterView.OnItemLongClickListener {
    final Rss28163 feedScreen;

    FeedCardLongClick(Rss28163 rss28163) {
        this.feedScreen = rss28163;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        this.feedScreen.onItemLongPress(i);
        return true;
    }
}
