package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28170_feed_url; a tap opens the item's link in the browser.
 */
public class Rss28170 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssFeedRefreshListenerE(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssFeedItemLongClickListenerE(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionE.OPEN_LINK_IN_BROWSER;
    }
}
