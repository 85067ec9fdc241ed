/*
 * Three item actions, from SHOW_RSS_CONTENT at ordinal 0 to OPEN_LINK_IN_BROWSER at 2.
 */
package com.mivorio.dev2392.app217365;

enum ItemTapMode {
    SHOW_RSS_CONTENT,
    OPEN_LINK_IN_APP,
    OPEN_LINK_IN_BROWSER
}
