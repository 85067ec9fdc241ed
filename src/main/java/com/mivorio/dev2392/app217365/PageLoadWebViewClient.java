package com.mivorio.dev2392.app217365;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web screens' page client: links go through AdManager, and the screen's loading flag and
 * spinner follow the page.
 */
abstract class PageLoadWebViewClient extends WebViewClient {
    private final Activity host;

    PageLoadWebViewClient(Activity host) {
        this.host = host;
    }

    /** Sets the screen's loading flag and shows or hides its spinner. */
    abstract void setLoading(boolean loading);

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the WebView from loading the URL itself.
        return AdManager.handleUrlWithInterstitial(host, url, false);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        setLoading(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        setLoading(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        setLoading(false);
        view.stopLoading();
    }
}
