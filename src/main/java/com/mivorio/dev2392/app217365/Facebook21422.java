/*
 * Hosts one web page in an action-bar activity. On a fresh start the WebView loads an address read
 * from a string resource; after recreation it restores its saved history instead. onCreate
 * prepares the action bar, cookie syncing, WebView clients and settings, a download listener and a
 * banner ad. The lifecycle callbacks pause and resume the WebView, cookie syncing, ads and
 * analytics in pairs. Refresh reloads the page, Back moves through web history first, and dialog
 * id 0 is the about dialog.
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
import java.lang.reflect.Method;

public class Facebook21422 extends SherlockActivity {

	/**
	 * Action bar style index, with -1 meaning unresolved until onCreate queries
	 * ActionBarHelper.getActivityIndex.
	 */
	int actionBarStyle = -1;

	/**
	 * Filled in by onCreateOptionsMenu; null beforehand, which is why the progress methods check
	 * it.
	 */
	private MenuItem refreshItem;
	private int pendingId = -1;

	WebView webView;

	boolean keepCache = false;
	boolean progressShown = false;

	// calls a no-argument WebView method by name, ignoring it if unavailable
	private void invokeWebViewMethod(final String methodName) {

		// Reflection means the method is invoked only where WebView has a public no-argument
		// method by this name. Lookup errors and exceptions from the method itself are all
		// swallowed, so the call then does nothing.
		if (webView != null) {

			try {
				Method webviewMethod = WebView.class.getMethod(methodName);
				webviewMethod.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e1) {
			} catch (InvocationTargetException e2) {
			}

		}
	}

	/**
	 * Puts an indeterminate progress layout where the refresh icon was; does nothing if the menu
	 * is not yet built.
	 */
	protected final void showProgress() {

		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	/**
	 * Resetting the action view to null shows the regular refresh icon again.
	 */
	protected final void hideProgress() {

		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed before findViewById, which finds the WebView in this layout.
		setContentView(R.layout.facebook21422);

		Analytics.startSession(this);

		if (this.actionBarStyle == -1) {
			this.actionBarStyle = ActionBarHelper.getActivityIndex(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar);
			ActionBarHelper.assertValidIndex(actionBarStyle);
		}

		// needed to be able to sync cookies with webview
		CookieSyncManager.createInstance(this);


		// The sole assignment of webView; onKeyDown and onSaveInstanceState use it without checks
		// and so assume onCreate finished.
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new Facebook21422WebViewClient(this, (byte) 0));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		// setPluginState exists from API level 8, so earlier levels use the boolean plugin switch.
		if (android.os.Build.VERSION.SDK_INT <= 7) {
			webView.getSettings().setPluginsEnabled(true);
		} else {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setDownloadListener(new Facebook21422DownloadListener(this));

		// show or reload the content
		if (savedInstanceState != null) {

			// Restores the history saved in onSaveInstanceState instead of loading the start page
			// anew.
			webView.restoreState(savedInstanceState);

		} else {
			webView.loadUrl(this.getString(R.string.Facebook21422_webview_content));
		}

		AdManager.showBannerInGroup(this, (LinearLayout) findViewById(R.id.contentLayout));
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		// Only id 0 is handled, producing the about dialog; the rest go to the superclass.
		switch (id) {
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

		final MenuInflater menuInflater = getSupportMenuInflater();
		// This page's menu comes first, then ActionBarHelper adds its items to the same menu.
		menuInflater.inflate(R.menu.webview_options_menu, menu);

		ActionBarHelper.inflateOptionsMenu(menuInflater, menu);

		refreshItem = menu.findItem(R.id.refresh);

		// If the webview is still loading, show the progress indicator
		if (progressShown) {
			// Re-shows the spinner if the menu is rebuilt while a load is still marked as shown.
			showProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// Consumed only if a previous page exists. For example, after following two links, two
			// presses return to the start page and a third reaches super.
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up
		// to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh: {
				// Refresh the current page
				if (this.webView != null) {
					this.webView.reload();
				}
				break;
			}
			default:
				// Other items go to ActionBarHelper first and fall through to the superclass only
				// if it returns false.
				if (ActionBarHelper.handleOptionsItem(this, item)) {
					return true;
				}
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// to pause javascript and plugins
		this.invokeWebViewMethod("onPause");

		// Depends on createInstance having run in onCreate, since getInstance throws
		// IllegalStateException otherwise. Syncing stops here and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();

		AdManager.preloadInterstitial();

		AdManager.destroyAds();

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Managed dialogs are created once per id and reused, so the analytics notice is refreshed
		// on each showing.
		if (id == 0) {
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();

		AdManager.resumeAds();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Puts the back/forward list into the bundle that onCreate later gives to restoreState.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.showInterstitial(this);

		getSupportActionBar();
		int style = this.actionBarStyle;
		Analytics.startPageTracking(this, "Website");
	}

	@Override
	protected void onStop() {
		super.onStop();

		AdManager.initAds(this);

		Analytics.stopTracking(this);
	}

}
