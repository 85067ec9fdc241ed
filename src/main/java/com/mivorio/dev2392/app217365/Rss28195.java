/*
 * Supplies RssFeedActivity with this screen's refresh callback and long-click listener, both built
 * in onCreate, and with SHOW_RSS_CONTENT as the tap mode that onListItemClick passes to openItem
 * through clickCase().
 */
package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28195_feed_url; a tap shows the item's content.
 */
public class Rss28195 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback195(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener195(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemAction195.SHOW_RSS_CONTENT;
    }

    @Override
    int clickCase() {
        // The case is looked up in RssActionMap195's table by ordinal, not computed as the ordinal
        // plus one.
        return RssActionMap195.$SwitchMap$com$mivorio$dev2392$app217365$RssItemAction195[clickAction().ordinal()];
    }
}
