package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreenB_feed_url; a tap opens the item's link in the browser.
 */
public class RssFeedScreenB extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallbackB(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListenerB(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionB2.OPEN_LINK_IN_BROWSER;
    }
}
