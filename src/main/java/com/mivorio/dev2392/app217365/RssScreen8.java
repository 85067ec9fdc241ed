package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssScreen8_feed_url; a tap opens the item's link in the app.
 */
public class RssScreen8 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new ActionCallback7(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ItemLongClickListener8(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemAction7.OPEN_LINK_IN_APP;
    }
}
