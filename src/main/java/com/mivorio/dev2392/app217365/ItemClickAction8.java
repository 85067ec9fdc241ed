/*
 * Three fixed choices for what tapping a feed item does.
 */
package com.mivorio.dev2392.app217365;

enum ItemClickAction8
{
    SHOW_RSS_CONTENT,
    OPEN_LINK_IN_APP,
    OPEN_LINK_IN_BROWSER
}
