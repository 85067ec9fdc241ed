package com.mivorio.dev2392.app217365;

/**
 * Actions available for an RSS item.
 */
enum ItemClickAction12 {
    /**
     * Reordering these constants changes their ordinal() values, which ordinal-based code depends
     * on.
     */
    SHOW_RSS_CONTENT,
    OPEN_LINK_IN_APP,
    OPEN_LINK_IN_BROWSER
}
