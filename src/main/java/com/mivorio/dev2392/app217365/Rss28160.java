package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28160_feed_url; a tap opens the item's link in the app.
 */
public class Rss28160 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new FeedRetryCallback(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new FeedTileLongClick(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemViewAction.OPEN_LINK_IN_APP;
    }
}
