/*
 * Three constants whose ordinals 0, 1 and 2 index RssActionMap185's table.
 */
package com.mivorio.dev2392.app217365;

enum RssItemAction185 {
    SHOW_RSS_CONTENT,
    OPEN_LINK_IN_APP,
    OPEN_LINK_IN_BROWSER
}
