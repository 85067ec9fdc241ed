package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreenJ_feed_url; a tap opens the item's link in the app.
 */
public class RssFeedScreenJ extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallbackJ(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListenerJ(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionJ.OPEN_LINK_IN_APP;
    }
}
