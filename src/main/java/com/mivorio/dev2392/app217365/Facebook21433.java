/*
 * Displays a single web page in a WebView under a Sherlock action bar, with ad and analytics hooks
 * across the activity lifecycle. onCreate configures the action bar, cookie syncing and the
 * WebView. It then either restores saved history or loads the start URL from a string resource.
 * The WebViewClient updates the shared loading flag and swaps the refresh menu item for a spinner.
 * Since that item exists only after onCreateOptionsMenu, the flag lets the menu reflect a load
 * already underway. onResume and onPause start and stop cookie sync and forward to the WebView;
 * onStart and onStop start and stop page tracking.
 */
package com.mivorio.dev2392.app217365;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Facebook21433 extends SherlockActivity {
/**
 * The -1 marker means unset; onCreate replaces it with ActionBarHelper.getActivityIndex.
 */
int themeId = -1;
private int pendingIndex = -1;
boolean initialized = false;

/**
 * True between onPageStarted and onPageFinished or onReceivedError; onCreateOptionsMenu checks it
 * to re-show the spinner.
 */
boolean loading = false;

/**
 * Null before the options menu is created, so the progress methods have no effect until then.
 */
private MenuItem refreshItem;

WebView webView;
/**
 * Invokes a public no-argument WebView method by name through reflection, so the class runs even
 * where that method is absent. In that case getMethod throws NoSuchMethodException, which is
 * ignored, and nothing happens; exceptions raised by the method are ignored as well.
 */
private void invokeWebViewMethod(String methodName) {
    if (null != webView) {
        try {
            WebView.class.getMethod(methodName).invoke(webView);
        } catch (NoSuchMethodException ex) {
        } catch (IllegalAccessException ex) {
        } catch (InvocationTargetException ex) {
        }
    }
}

/**
 * Shows the indeterminate progress layout in place of the refresh item; hideProgress clears it
 * with a null action view.
 */
protected final void showProgress() {
    if (refreshItem != null) refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
}

protected final void hideProgress() {
    if (refreshItem != null) refreshItem.setActionView(null);
}
@Override
public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.facebook21433);

    Analytics.startSession(this);
    // Only assigns the index while it still holds -1.
    if(this.themeId==-1){
        this.themeId = ActionBarHelper.getActivityIndex(this);
    }

    final ActionBar actionBar = getSupportActionBar();
    if(null != actionBar) {
        ActionBarHelper.setupActionBar(actionBar);
        
        // The index is checked only when an action bar is present.
        ActionBarHelper.assertValidIndex(this.themeId);
    }
    // Needed before onPause and onResume call CookieSyncManager.getInstance(), which throws
    // IllegalStateException if no instance was created.
    CookieSyncManager.createInstance(this);

    webView = (WebView)findViewById(R.id.webView1);
    webView.setWebChromeClient(new WebChromeClient());
    webView.setWebViewClient(new WebViewClient() {

        // When this returns true the WebView does not load the URL itself, so
        // AdManager.handleUrlWithInterstitial controls in-place navigation.
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            return AdManager.handleUrlWithInterstitial(Facebook21433.this, url, false);
        }

        // Clears the loading state after an error so that the spinner goes away.
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loading = false;
            hideProgress();
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            loading = true;
            showProgress();
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            loading = false;
            hideProgress();
            webView.stopLoading();
        }
    });
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    // setPluginsEnabled serves API level 7 and below; from API level 8 setPluginState is used.
    if(Build.VERSION.SDK_INT <= 7){
        webView.getSettings().setPluginsEnabled(true);
    } else {
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.setDownloadListener(new DownloadListener(){

        /**
         * Hands the download URL to an external viewer
         */
        @Override
        public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
            final Uri uri = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // ActivityNotFoundException is thrown if nothing can handle the URI.
            startActivity(intent);
        }
    });


    // With a saved bundle the history written by onSaveInstanceState is restored; the start URL
    // loads only on a fresh launch.
    if(savedInstanceState != null){
        webView.restoreState(savedInstanceState);
    }else{
      webView.loadUrl(getString(R.string.Facebook21433_webview_content));
    }
    AdManager.showBannerInGroup(this, (android.widget.LinearLayout)findViewById(R.id.contentLayout));
}
/**
 * Id 0 yields the about dialog, and any other id uses the default handling.
 */
@Override
protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch(id) {
        case 0:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
    }
    return dialog;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.webview_options_menu, menu);
    ActionBarHelper.inflateOptionsMenu(inflater, menu);
    // Keeps the refresh item for showProgress and hideProgress. If a load started before the menu
    // was built, the spinner is applied here.
    refreshItem = menu.findItem(R.id.refresh);
    if (loading) showProgress();
    return super.onCreateOptionsMenu(menu);
}

/**
 * Back first moves through the WebView history; with no earlier page the default handling runs and
 * closes the activity.
 */
@Override
public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
        webView.goBack();
        return true;
    } else {
        return super.onKeyDown(keyCode, event);
    }
}

/**
 * Returns false only for items that are not refresh and that neither
 * ActionBarHelper.handleOptionsItem nor the superclass handles.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    boolean didHandle = true;
    switch (item.getItemId()) {
    case R.id.refresh:
        if(null != webView) webView.reload();
        break;
    default:
        if (!ActionBarHelper.handleOptionsItem(this, item)) {
            if (!super.onOptionsItemSelected(item)) {
                didHandle = false;
            }
        }
        break;
    }
    return didHandle;
}
/**
 * Pauses the WebView and stops cookie syncing, both of which onResume restarts.
 */
@Override
protected void onPause(){
    super.onPause();
    invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
    
    AdManager.preloadInterstitial();
    AdManager.destroyAds();
}
/**
 * Runs on every display of dialog 0, so the analytics notice is refreshed each time.
 */
@Override
protected void onPrepareDialog(final int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch(id){
        case 0:
            AboutDialogHelper.refreshAnalyticsNotice(dialog);
            break;
    }
}
@Override
protected void onResume(){
    super.onResume();
    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    
    AdManager.resumeAds();
}
@Override
protected void onSaveInstanceState(Bundle outState){
    super.onSaveInstanceState(outState);
    // Stores the WebView history in the bundle that onCreate passes to restoreState.
    webView.saveState(outState);
}
/**
 * Page tracking opened here is closed in onStop.
 */
@Override
protected void onStart(){
    super.onStart();
    AdManager.showInterstitial(this);
    this.getSupportActionBar();
    
    int tabIndex = this.themeId;
    
    Analytics.startPageTracking(this, "Website");
}
@Override
protected void onStop(){
    super.onStop();
    AdManager.initAds(this);
    Analytics.stopTracking(this);
}

}
