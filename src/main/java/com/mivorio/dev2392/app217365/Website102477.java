/*
 * Shows a JavaScript-enabled WebView that opens a start URL taken from a string resource, with a
 * refresh menu item, an about dialog, ads and analytics around it. onCreate builds and configures
 * the WebView, then either restores saved history from the Bundle or loads the start URL.
 * onSaveInstanceState writes the state that this restore reads. The lifecycle callbacks work in
 * pairs: onResume and onPause start and stop the WebView and cookie syncing, and onStart and
 * onStop begin and end analytics tracking. onCreateOptionsMenu captures the refresh item so the
 * progress helpers can swap its action view.
 */
package com.mivorio.dev2392.app217365;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Website102477 extends SherlockActivity {

    int themeId = -1;
    private int savedIndex = -1;
    boolean pendingReload = false;
    WebView webView;
    /**
     * Checked in onCreateOptionsMenu: if it is true, the refresh item shows progress as soon as
     * the menu exists.
     */
    boolean loadingPending = false;
    /**
     * Null until onCreateOptionsMenu runs, and while it is null showProgress and hideProgress do
     * nothing.
     */
    private MenuItem refreshMenuItem;

    /**
     * Calls a public no-argument WebView method by name through reflection, so a method this
     * platform's WebView lacks simply does nothing. Exceptions thrown inside the method are
     * swallowed too, and a null webView skips the call.
     */
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
                // Ignore
            } catch (IllegalAccessException e) {
                // Ignore
            } catch (InvocationTargetException e) {
                // Ignore
            }
        }
    }

    /**
     * Replaces the refresh item's icon with an indeterminate progress layout; hideProgress puts
     * the icon back by clearing the action view.
     */
    protected final void showProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    protected final void hideProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website102477);
        Analytics.startSession(this);
        if (themeId == -1) {
            themeId = ActionBarHelper.getActivityIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar);
            ActionBarHelper.assertValidIndex(themeId);
        }
        // Must run before onPause and onResume, which call CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.setWebViewClient(new ExternalLinkWebViewClient(this));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        // API level 7 and below have only setPluginsEnabled; later levels use setPluginState.
        if (Build.VERSION.SDK_INT <= 7) {
            this.webView.getSettings().setPluginsEnabled(true);
        } else {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.setDownloadListener(new WebDownloadHandler(this));
        // A non-null Bundle holds what onSaveInstanceState saved, so the history is restored and
        // the start page is not loaded again.
        if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(this.getString(R.string.Website102477_webview_content));
        }

        AdManager.showBannerInGroup(this, (LinearLayout) findViewById(R.id.contentLayout));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Id 0 is the about dialog; onPrepareDialog refreshes its analytics notice each time
            // it is shown.
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        ActionBarHelper.inflateOptionsMenu(inflater, menu);
        // Kept so that the progress helpers can change this item later.
        this.refreshMenuItem = menu.findItem(R.id.refresh);
        if (loadingPending) {
            showProgress();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back first walks the WebView's history; the activity's default handling, which leaves
        // the screen, runs only when there is no page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }
                result = true;
                break;
            default:
                // The helper is asked first, and super runs only when the helper did not handle
                // the item.
                if (ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
                    result = true;
                } else {
                    result = false;
                }
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses WebView work while the activity is hidden; onResume makes the matching onResume
        // call.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        AdManager.preloadInterstitial();
        AdManager.destroyAds();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                AboutDialogHelper.refreshAnalyticsNotice(dialog);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        AdManager.resumeAds();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's history in the Bundle that onCreate later passes to restoreState.
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.showInterstitial(this);
        ActionBar actionBar = getSupportActionBar();
        int ordinal = themeId;
        // Starts page tracking under "Website"; onStop ends it with stopTracking.
        Analytics.startPageTracking(this, "Website");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdManager.initAds(this);
        Analytics.stopTracking(this);
    }
}
