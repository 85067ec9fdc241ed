package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28155_feed_url; a tap shows the item's content.
 */
public class Rss28155 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new FeedRefreshCallback(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new FeedItemLongClick(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemClickAction.SHOW_RSS_CONTENT;
    }
}
