package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssScreen11_feed_url; a tap opens the item's link in the app.
 */
public class RssScreen11 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new ActionCallback10(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ItemLongClickListener11(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemAction10.OPEN_LINK_IN_APP;
    }
}
