/*
 * Turns a long press on a list row into a call to Rss28166.showItemOptions with the row's
 * position, and consumes the press.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class RssFeedItemLongClickListenerA implements AdapterView.OnItemLongClickListener {
    final Rss28166 feed;

    RssFeedItemLongClickListenerA(Rss28166 feed) {
        this.feed = feed;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> av, View view, int pos, long id) {
        this.feed.showItemOptions(pos);
        // Returning true marks the long press as handled, so the list does not treat it as a
        // normal item click as well.
        return true;
    }
}
