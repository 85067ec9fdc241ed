package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreen7_feed_url; a tap shows the item's content.
 */
public class RssFeedScreen7 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback7(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener7(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemClickAction7.SHOW_RSS_CONTENT;
    }
}
