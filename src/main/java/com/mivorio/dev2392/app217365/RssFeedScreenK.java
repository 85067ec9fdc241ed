package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreenK_feed_url; a tap opens the item's link in the browser.
 */
public class RssFeedScreenK extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallbackK(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListenerK(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionK.OPEN_LINK_IN_BROWSER;
    }
}
