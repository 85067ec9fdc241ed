/*
 * Gives the Facebook21428 screen a WebDownloadHandler and adds nothing of its own.
 */
package com.mivorio.dev2392.app217365;

final class DownloadListener21428 extends WebDownloadHandler {
    DownloadListener21428(Facebook21428 activity) { super(activity); }
}
