/*
 * Gives the Facebook21429 screen a WebDownloadHandler and adds nothing of its own.
 */
package com.mivorio.dev2392.app217365;

final class DownloadListener21429 extends WebDownloadHandler {
    DownloadListener21429(Facebook21429 activity) { super(activity); }
}
