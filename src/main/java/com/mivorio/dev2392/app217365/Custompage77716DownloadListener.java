/*
 * Binds the shared WebDownloadHandler to a Custompage77716 activity, adding nothing else.
 */
package com.mivorio.dev2392.app217365;

final class Custompage77716DownloadListener extends WebDownloadHandler {
    Custompage77716DownloadListener(Custompage77716 activity) { super(activity); }
}
