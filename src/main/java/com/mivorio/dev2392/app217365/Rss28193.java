package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28193_feed_url; a tap opens the item's link in the app.
 */
public class Rss28193 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback193(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener193(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemAction193.OPEN_LINK_IN_APP;
    }

    @Override
    int clickCase() {
        return RssActionMap193.$SwitchMap$com$mivorio$dev2392$app217365$RssItemAction193[clickAction().ordinal()];
    }
}
