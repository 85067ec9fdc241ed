/*
 * Gives the Facebook21421 screen a WebDownloadHandler and adds nothing of its own.
 */
package com.mivorio.dev2392.app217365;

final class Facebook21421DownloadListener extends WebDownloadHandler {
    Facebook21421DownloadListener(Facebook21421 activity) { super(activity); }
}
