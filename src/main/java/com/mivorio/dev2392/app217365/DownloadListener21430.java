/*
 * Gives the Facebook21430 screen a WebDownloadHandler and adds nothing of its own.
 */
package com.mivorio.dev2392.app217365;

final class DownloadListener21430 extends WebDownloadHandler {
    DownloadListener21430(Facebook21430 activity) { super(activity); }
}
