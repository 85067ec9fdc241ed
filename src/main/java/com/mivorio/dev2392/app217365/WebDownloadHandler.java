/*
 * Set as a WebView download listener, it downloads nothing itself. It opens the url with
 * ACTION_VIEW in the browsable category and ignores the user agent, disposition, type and length.
 */
package com.mivorio.dev2392.app217365;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download to an outside viewer or browser.
 */
class WebDownloadHandler implements DownloadListener {
    private final Activity activity;

    WebDownloadHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // If no app resolves the intent, the exception is swallowed and the user sees nothing.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No installed app can open this link.
        }
    }
}
