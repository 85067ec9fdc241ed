package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreen10_feed_url; a tap shows the item's content.
 */
public class RssFeedScreen10 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback10(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener10(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemClickAction10.SHOW_RSS_CONTENT;
    }
}
