/*
 * Hands a long-pressed list row's position to Rss28164's handleLongClick, ignoring the clicked
 * view and the row id.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes long clicks on list items to the activity.
 */
final class ContentLongClickListener implements AdapterView.OnItemLongClickListener {
    final Rss28164 rssActivity;


    ContentLongClickListener(Rss28164 rssActivity) {
        this.rssActivity = rssActivity;
    }


    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        rssActivity.handleLongClick(position);
        // Returning true marks the long press as consumed, ending the list's own long-press
        // handling.
        return true;
    }
}
