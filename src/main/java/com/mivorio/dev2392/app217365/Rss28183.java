/*
 * Gives RssFeedActivity this screen's refresh callback, long-click listener and tap action.
 * clickCase turns that action into an int by looking up its ordinal in RssActionMap183's table.
 */
package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28183_feed_url; a tap shows the item's content.
 */
public class Rss28183 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback183(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener183(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemAction183.SHOW_RSS_CONTENT;
    }

    @Override
    int clickCase() {
        // The ordinal of SHOW_RSS_CONTENT indexes the map's array, so the case number comes from
        // that table entry, not from the ordinal itself.
        return RssActionMap183.$SwitchMap$com$mivorio$dev2392$app217365$RssItemAction183[clickAction().ordinal()];
    }
}
