package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssScreen2_feed_url; a tap opens the item's link in the app.
 */
public class RssScreen2 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new ActionCallback1(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ItemLongClickListener2(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemAction1.OPEN_LINK_IN_APP;
    }
}
