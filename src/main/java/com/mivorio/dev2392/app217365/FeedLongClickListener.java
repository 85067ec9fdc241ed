/*
 * Sends the position of a long-pressed list row to RssSourceDetailActivity's handleLongClick,
 * ignoring the view and the row id.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes long clicks on list items to the activity.
 */
final class FeedLongClickListener implements AdapterView.OnItemLongClickListener {
    final RssSourceDetailActivity rssActivity;


    FeedLongClickListener(RssSourceDetailActivity rssActivity) {
        this.rssActivity = rssActivity;
    }


    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        rssActivity.handleLongClick(position);
        // True tells the list the long press was consumed, so it stops its own handling.
        return true;
    }
}
