package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreen3_feed_url; a tap opens the item's link in the browser.
 */
public class RssFeedScreen3 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback3(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener3(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemClickAction3.OPEN_LINK_IN_BROWSER;
    }
}
