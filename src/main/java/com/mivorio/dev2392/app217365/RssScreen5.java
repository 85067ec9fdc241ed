package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssScreen5_feed_url; a tap opens the item's link in the app.
 */
public class RssScreen5 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new ActionCallback4(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ItemLongClickListener5(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemAction4.OPEN_LINK_IN_APP;
    }
}
