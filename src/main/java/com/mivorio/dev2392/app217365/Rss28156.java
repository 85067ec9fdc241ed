package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28156_feed_url; a tap opens the item's link in the app.
 */
public class Rss28156 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new FeedReloadCallback(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new FeedEntryLongClick(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemClickMode.OPEN_LINK_IN_APP;
    }
}
