/*
 * Supplies RssFeedActivity with this screen's refresh callback and long-click listener, both built
 * in onCreate, and with SHOW_RSS_CONTENT as the tap mode that onListItemClick passes to openItem
 * through clickCase().
 */
package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28192_feed_url; a tap shows the item's content.
 */
public class Rss28192 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback192(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener192(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemAction192.SHOW_RSS_CONTENT;
    }

    @Override
    int clickCase() {
        // The case is looked up in RssActionMap192's table by ordinal, not computed as the ordinal
        // plus one.
        return RssActionMap192.$SwitchMap$com$mivorio$dev2392$app217365$RssItemAction192[clickAction().ordinal()];
    }
}
