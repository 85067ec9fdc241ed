package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreen9_feed_url; a tap opens the item's link in the browser.
 */
public class RssFeedScreen9 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback9(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener9(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemClickAction9.OPEN_LINK_IN_BROWSER;
    }
}
