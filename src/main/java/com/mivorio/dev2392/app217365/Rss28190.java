package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28190_feed_url; a tap opens the item's link in the app.
 */
public class Rss28190 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback190(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener190(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemAction190.OPEN_LINK_IN_APP;
    }

    @Override
    int clickCase() {
        return RssActionMap190.$SwitchMap$com$mivorio$dev2392$app217365$RssItemAction190[clickAction().ordinal()];
    }
}
