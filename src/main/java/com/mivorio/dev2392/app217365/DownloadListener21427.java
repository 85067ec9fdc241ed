/*
 * Gives the Facebook21427 screen a WebDownloadHandler and adds nothing of its own.
 */
package com.mivorio.dev2392.app217365;

final class DownloadListener21427 extends WebDownloadHandler {
    DownloadListener21427(Facebook21427 activity) { super(activity); }
}
