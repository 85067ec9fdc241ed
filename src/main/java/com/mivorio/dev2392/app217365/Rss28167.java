package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28167_feed_url; a tap opens the item's link in the browser.
 */
public class Rss28167 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssFeedRefreshListenerB(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssFeedItemLongClickListenerB(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionB.OPEN_LINK_IN_BROWSER;
    }
}
