/*
 * Builds a table once, when the class loads, that turns each RssItemAction185 ordinal into switch
 * case 1, 2 or 3.
 */
package com.mivorio.dev2392.app217365;

// Maps RssItemAction185 ordinals to switch case numbers.
final class RssActionMap185 {
    static final int[] $SwitchMap$com$mivorio$dev2392$app217365$RssItemAction185 = new int[RssItemAction185.values().length];

    static {
        // A constant that is missing at run time raises NoSuchFieldError, which is ignored; that
        // slot keeps the default 0, which is outside the labels 1 to 3.
        try {
            $SwitchMap$com$mivorio$dev2392$app217365$RssItemAction185[RssItemAction185.SHOW_RSS_CONTENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev2392$app217365$RssItemAction185[RssItemAction185.OPEN_LINK_IN_APP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev2392$app217365$RssItemAction185[RssItemAction185.OPEN_LINK_IN_BROWSER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
