/*
 * Passes the loading state reported by PageLoadWebViewClient on to Facebook21429: the flag is
 * stored in progressPending before its progress is shown or hidden.
 */
package com.mivorio.dev2392.app217365;

final class WebViewClient21429 extends PageLoadWebViewClient {
    private final Facebook21429 activity;

    WebViewClient21429(Facebook21429 activity, byte unused) {
        super(activity);
        this.activity = activity;
    }

    @Override
    void setLoading(boolean loading) {
        activity.progressPending = loading;
        if (loading) activity.showProgress(); else activity.hideProgress();
    }
}
