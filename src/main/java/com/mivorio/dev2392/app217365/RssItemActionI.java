package com.mivorio.dev2392.app217365;

/**
 * RSS item actions: show content, open link in app, open in browser.
 */
enum RssItemActionI {
    SHOW_RSS_CONTENT,OPEN_LINK_IN_APP,  OPEN_LINK_IN_BROWSER
}
