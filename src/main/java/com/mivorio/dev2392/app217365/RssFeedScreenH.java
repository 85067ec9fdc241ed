package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreenH_feed_url; a tap opens the item's link in the browser.
 */
public class RssFeedScreenH extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallbackH(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListenerH(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionH.OPEN_LINK_IN_BROWSER;
    }
}
