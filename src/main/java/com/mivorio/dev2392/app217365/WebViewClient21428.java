/*
 * Passes the loading state reported by PageLoadWebViewClient on to Facebook21428: the flag is
 * stored in progressPending before its progress is shown or hidden.
 */
package com.mivorio.dev2392.app217365;

final class WebViewClient21428 extends PageLoadWebViewClient {
    private final Facebook21428 activity;

    WebViewClient21428(Facebook21428 activity, byte unused) {
        super(activity);
        this.activity = activity;
    }

    @Override
    void setLoading(boolean loading) {
        activity.progressPending = loading;
        if (loading) activity.showProgress(); else activity.hideProgress();
    }
}
