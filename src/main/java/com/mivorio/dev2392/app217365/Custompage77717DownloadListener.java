/*
 * Binds the shared WebDownloadHandler to a Custompage77717 activity, adding nothing else.
 */
package com.mivorio.dev2392.app217365;

final class Custompage77717DownloadListener extends WebDownloadHandler {
    Custompage77717DownloadListener(Custompage77717 activity) { super(activity); }
}
