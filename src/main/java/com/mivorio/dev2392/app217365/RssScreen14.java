package com.mivorio.dev2392.app217365;

/**
 * An RSS screen on R.string.RssScreen14_feed_url; a tap opens the item's link in the app.
 */
public class RssScreen14 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new ActionCallback13(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemAction13.OPEN_LINK_IN_APP;
    }
}
