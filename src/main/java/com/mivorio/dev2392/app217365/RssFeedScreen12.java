package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreen12_feed_url; a tap opens the item's link in the browser.
 */
public class RssFeedScreen12 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback12(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener12(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemClickAction12.OPEN_LINK_IN_BROWSER;
    }
}
