/*
 * Ties page-load state to a Custompage77717 screen. setLoading records the flag on the activity
 * and then shows or hides its progress.
 */
package com.mivorio.dev2392.app217365;

final class Custompage77717WebViewClient extends PageLoadWebViewClient {
    private final Custompage77717 activity;

    Custompage77717WebViewClient(Custompage77717 activity, byte unused) {
        super(activity);
        this.activity = activity;
    }

    @Override
    void setLoading(boolean loading) {
        // Records the flag first, then mirrors it in the progress display: true shows it, false
        // hides it.
        activity.progressShown = loading;
        if (loading) activity.showProgress(); else activity.hideProgress();
    }
}
