/*
 * Declares three constants: SHOW_RSS_CONTENT, OPEN_LINK_IN_APP and OPEN_LINK_IN_BROWSER, with no
 * fields.
 */
package com.mivorio.dev2392.app217365;

enum ItemAction2 {
  SHOW_RSS_CONTENT,
  OPEN_LINK_IN_APP,
  OPEN_LINK_IN_BROWSER
}
