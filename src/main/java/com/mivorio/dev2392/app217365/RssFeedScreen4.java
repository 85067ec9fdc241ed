package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreen4_feed_url; a tap shows the item's content.
 */
public class RssFeedScreen4 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback4(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener4(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemClickAction4.SHOW_RSS_CONTENT;
    }
}
