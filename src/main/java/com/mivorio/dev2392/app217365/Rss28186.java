/*
 * Gives RssFeedActivity this screen's refresh callback, long-click listener and tap action.
 * clickCase turns that action into an int by looking up its ordinal in RssActionMap186's table.
 */
package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28186_feed_url; a tap shows the item's content.
 */
public class Rss28186 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback186(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener186(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemAction186.SHOW_RSS_CONTENT;
    }

    @Override
    int clickCase() {
        // The ordinal of SHOW_RSS_CONTENT indexes the map's array, so the case number comes from
        // that table entry, not from the ordinal itself.
        return RssActionMap186.$SwitchMap$com$mivorio$dev2392$app217365$RssItemAction186[clickAction().ordinal()];
    }
}
