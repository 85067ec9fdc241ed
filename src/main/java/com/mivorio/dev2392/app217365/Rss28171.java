package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28171_feed_url; a tap shows the item's content.
 */
public class Rss28171 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssFeedRefreshListenerF(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionF.SHOW_RSS_CONTENT;
    }
}
