/*
 * Copies each page load into the Facebook21422 screen's progressShown flag, showing its progress
 * when a page starts and hiding it on finish or error.
 */
package com.mivorio.dev2392.app217365;

final class Facebook21422WebViewClient extends PageLoadWebViewClient {
    private final Facebook21422 activity;

    Facebook21422WebViewClient(Facebook21422 activity, byte unused) {
        super(activity);
        this.activity = activity;
    }

    @Override
    void setLoading(boolean loading) {
        activity.progressShown = loading;
        if (loading) activity.showProgress(); else activity.hideProgress();
    }
}
