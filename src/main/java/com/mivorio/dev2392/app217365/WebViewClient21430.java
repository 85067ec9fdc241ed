/*
 * Passes the loading state reported by PageLoadWebViewClient on to Facebook21430: the flag is
 * stored in progressPending before its progress is shown or hidden.
 */
package com.mivorio.dev2392.app217365;

final class WebViewClient21430 extends PageLoadWebViewClient {
    private final Facebook21430 activity;

    WebViewClient21430(Facebook21430 activity, byte unused) {
        super(activity);
        this.activity = activity;
    }

    @Override
    void setLoading(boolean loading) {
        activity.progressPending = loading;
        if (loading) activity.showProgress(); else activity.hideProgress();
    }
}
