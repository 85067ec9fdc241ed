package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

/**
 * Calls the screen's showItemMenu with the long-pressed row position and returns true, which marks
 * the press as handled by this listener.
 */
final class RssItemLongClickListenerF implements AdapterView.OnItemLongClickListener {
    final RssFeedScreenF rss;
    RssItemLongClickListenerF(RssFeedScreenF rss) {
        this.rss = rss;
    }
    
    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        rss.showItemMenu(position);
        return true;
    }
}
