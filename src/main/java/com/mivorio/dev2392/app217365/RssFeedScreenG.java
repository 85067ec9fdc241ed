package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreenG_feed_url; a tap opens the item's link in the app.
 */
public class RssFeedScreenG extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallbackG(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListenerG(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionG.OPEN_LINK_IN_APP;
    }
}
