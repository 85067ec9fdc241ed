/*
 * Forwards a long press on an adapter row to the held Rss28184's onItemLongPress, passing the row
 * position.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class RssItemLongClickListener184 implements AdapterView.OnItemLongClickListener {
    final Rss28184 feed;

    RssItemLongClickListener184(Rss28184 feed) {
        this.feed = feed;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        this.feed.onItemLongPress(position);
        // Returning true marks the long click as handled.
        return true;
    }
}
