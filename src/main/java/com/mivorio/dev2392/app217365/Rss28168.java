package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28168_feed_url; a tap shows the item's content.
 */
public class Rss28168 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssFeedRefreshListenerC(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssFeedItemLongClickListenerC(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionC.SHOW_RSS_CONTENT;
    }
}
