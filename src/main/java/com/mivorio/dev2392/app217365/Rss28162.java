package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28162_feed_url; a tap shows the item's content.
 */
public class Rss28162 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new FeedPullCallback(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new FeedChipLongClick(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemPressAction.SHOW_RSS_CONTENT;
    }
}
