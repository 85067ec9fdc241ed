/*
 * Copies each page load into the Facebook21421 screen's progressShown flag, showing its progress
 * when a page starts and hiding it on finish or error.
 */
package com.mivorio.dev2392.app217365;

final class Facebook21421WebViewClient extends PageLoadWebViewClient {
    private final Facebook21421 activity;

    Facebook21421WebViewClient(Facebook21421 activity, byte unused) {
        super(activity);
        this.activity = activity;
    }

    @Override
    void setLoading(boolean loading) {
        activity.progressShown = loading;
        if (loading) activity.showProgress(); else activity.hideProgress();
    }
}
