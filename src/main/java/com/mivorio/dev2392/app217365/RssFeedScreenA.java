package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreenA_feed_url; a tap opens the item's link in the app.
 */
public class RssFeedScreenA extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallbackA(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListenerA(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionA2.OPEN_LINK_IN_APP;
    }
}
