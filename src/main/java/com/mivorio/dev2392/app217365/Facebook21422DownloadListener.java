/*
 * Gives the Facebook21422 screen a WebDownloadHandler and adds nothing of its own.
 */
package com.mivorio.dev2392.app217365;

final class Facebook21422DownloadListener extends WebDownloadHandler {
    Facebook21422DownloadListener(Facebook21422 activity) { super(activity); }
}
