package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreenE_feed_url; a tap opens the item's link in the browser.
 */
public class RssFeedScreenE extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallbackE(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListenerE(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionE2.OPEN_LINK_IN_BROWSER;
    }
}
