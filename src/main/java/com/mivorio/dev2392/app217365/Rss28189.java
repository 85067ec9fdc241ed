/*
 * Gives RssFeedActivity this screen's refresh callback, long-click listener and tap action.
 * clickCase turns that action into an int by looking up its ordinal in RssActionMap189's table.
 */
package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28189_feed_url; a tap shows the item's content.
 */
public class Rss28189 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback189(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener189(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemAction189.SHOW_RSS_CONTENT;
    }

    @Override
    int clickCase() {
        // The ordinal of SHOW_RSS_CONTENT indexes the map's array, so the case number comes from
        // that table entry, not from the ordinal itself.
        return RssActionMap189.$SwitchMap$com$mivorio$dev2392$app217365$RssItemAction189[clickAction().ordinal()];
    }
}
