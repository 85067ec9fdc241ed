package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssSourceDetailActivity_feed_url; a tap shows the item's content.
 */
public class RssSourceDetailActivity extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new FeedRefreshCallback2(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new FeedLongClickListener(this);
    }
}
