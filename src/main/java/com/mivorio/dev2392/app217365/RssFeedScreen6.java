package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreen6_feed_url; a tap opens the item's link in the browser.
 */
public class RssFeedScreen6 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback6(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener6(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemClickAction6.OPEN_LINK_IN_BROWSER;
    }
}
