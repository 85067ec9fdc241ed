package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28187_feed_url; a tap opens the item's link in the app.
 */
public class Rss28187 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback187(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener187(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemAction187.OPEN_LINK_IN_APP;
    }

    @Override
    int clickCase() {
        return RssActionMap187.$SwitchMap$com$mivorio$dev2392$app217365$RssItemAction187[clickAction().ordinal()];
    }
}
