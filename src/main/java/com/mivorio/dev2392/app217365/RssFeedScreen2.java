package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreen2_feed_url; a tap opens the item's link in the app.
 */
public class RssFeedScreen2 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener2(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemClickAction2.OPEN_LINK_IN_APP;
    }
}
