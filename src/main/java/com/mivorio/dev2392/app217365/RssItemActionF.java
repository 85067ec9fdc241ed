/*
 * Names three item actions: show RSS content, or open the link in the app or in a browser.
 */
package com.mivorio.dev2392.app217365;

enum RssItemActionF {
    SHOW_RSS_CONTENT,
    OPEN_LINK_IN_APP,
    OPEN_LINK_IN_BROWSER
}
