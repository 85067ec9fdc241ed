package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreenD_feed_url; a tap opens the item's link in the app.
 */
public class RssFeedScreenD extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallbackD(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListenerD(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionD2.OPEN_LINK_IN_APP;
    }
}
