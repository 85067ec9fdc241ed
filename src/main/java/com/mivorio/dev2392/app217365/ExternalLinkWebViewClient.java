/*
 * Keeps the Website102477 screen's loadingPending flag and progress display in step with the page
 * starts, finishes and errors that PageLoadWebViewClient reports.
 */
package com.mivorio.dev2392.app217365;

final class ExternalLinkWebViewClient extends PageLoadWebViewClient {
    private final Website102477 activity;

    ExternalLinkWebViewClient(Website102477 activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    void setLoading(boolean loading) {
        activity.loadingPending = loading;
        if (loading) {
            activity.showProgress();
        } else {
            activity.hideProgress();
        }
    }
}
