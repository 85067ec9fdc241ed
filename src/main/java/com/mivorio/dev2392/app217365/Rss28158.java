package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28158_feed_url; a tap shows the item's content.
 */
public class Rss28158 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new FeedSyncCallback(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new FeedCellLongClick(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemTapMode.SHOW_RSS_CONTENT;
    }
}
