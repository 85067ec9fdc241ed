package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28164_feed_url; a tap shows the item's content.
 */
public class Rss28164 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new FeedLoadCallback(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ContentLongClickListener(this);
    }
}
