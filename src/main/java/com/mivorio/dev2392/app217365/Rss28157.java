package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28157_feed_url; a tap opens the item's link in the browser.
 */
public class Rss28157 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new FeedUpdateCallback(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new FeedRowLongClick(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemOpenMode.OPEN_LINK_IN_BROWSER;
    }
}
