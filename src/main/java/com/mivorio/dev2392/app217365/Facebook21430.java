/*
 * Loads one web page into a WebView inside an ActionBarSherlock activity, framed by an ad banner,
 * interstitials and analytics calls. onCreate first settles the theme index and action bar, then
 * configures the WebView and either loads the start URL from resources or restores the page saved
 * by onSaveInstanceState. Start, resume, pause and stop each make their own analytics, ad and
 * cookie sync calls, and the WebView is paused and resumed through reflection. The back key and
 * the refresh menu item both act on the WebView before falling back to default handling.
 */
package com.mivorio.dev2392.app217365;

import android.app.Dialog;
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

public class Facebook21430 extends SherlockActivity {

	/**
	 * onKeyDown and onSaveInstanceState assume this was set by onCreate.
	 */
	WebView webView;
	private MenuItem refreshItem;
	/**
	 * -1 marks an unresolved index.
	 */
	int themeId = -1;
	private int unusedCounter = -1;
	@SuppressWarnings("unused")
	boolean unusedFlag = false;
	@SuppressWarnings("unused")
	boolean progressPending = false;


	// Calls a no-argument WebView method by reflection; does nothing where it is not available.
	private void invokeWebViewMethod(String methodName) {
		// Each reflective step can fail, and all three failures are silently ignored.
		if (webView != null) {
			try {
				Method method = 
				WebView.class.getMethod(methodName);
				method.invoke(webView);
			} 
			catch (NoSuchMethodException e) { }
			catch (IllegalAccessException e) { }
			catch (InvocationTargetException e) {}
		}
	
	}
	

	protected final void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideProgress() {
		if (refreshItem != null) {
			// A null action view restores the item's normal icon.
			refreshItem.setActionView(null);
		}
	}

	
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook21430);
		Analytics.startSession(this);
		int themeToSet = themeId;
		if (themeToSet == -1) {
			themeId = ActionBarHelper.getActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar);
			// Runs only when getSupportActionBar returns a bar.
			ActionBarHelper.assertValidIndex(themeId);
		}
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClient());
		// The second argument is a fixed byte 0 passed to the page client's constructor.
		webView.setWebViewClient(new WebViewClient21430(this, (byte) 0));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setDomStorageEnabled(true);
		if(android.os.Build.VERSION.SDK_INT <= 7){
			webSettings.setPluginsEnabled(true);
		}
		else{
			webSettings.setPluginState(WebSettings.PluginState.ON);
		}
		// Built-in controls and zoom support together let the user pinch and zoom the page.
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// Downloads started from the page go to this listener instead of being loaded in the
		// WebView.
		webView.setDownloadListener(new DownloadListener21430(this));
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Facebook21430_webview_content));
		}
		LinearLayout bannerLayout = (LinearLayout)findViewById(R.id.contentLayout);
		// The banner goes into the content layout only after the WebView is ready.
		AdManager.showBannerInGroup(this, bannerLayout);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		// Ids other than 0 return whatever the superclass creates.
		return dialog;
	}		

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The helper adds its own entries after the web view menu has been inflated.
		ActionBarHelper.inflateOptionsMenu(inflater, menu);
		refreshItem = menu.findItem(R.id.refresh);
		if (progressPending) {
			showProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// When there is no earlier page, the key goes to the superclass, which leaves the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@SuppressWarnings("unused")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			handled = true;
			break;
		default:
			handled = ActionBarHelper.handleOptionsItem(this, item);
			handled = handled || super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		// Preloads the next interstitial that onStart will show, then tears down the current ads.
		AdManager.preloadInterstitial();
		AdManager.destroyAds();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		switch(id) {
		case 0:
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
		break;
		default:
		break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		// Pairs with stopSync in onPause so cookies are synced only while the activity is in the
		// foreground.
		CookieSyncManager.getInstance().startSync();
		AdManager.resumeAds();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	
	@Override
	protected void onStart() 
	{	
		super.onStart();
		AdManager.showInterstitial(this);
		ActionBar actionBar = getSupportActionBar();
		// Page tracking stays open until onStop calls stopTracking.
		Analytics.startPageTracking(this, "Website");	
		
	}

	@SuppressWarnings("unused")
	@Override
	protected void onStop() {
		super.onStop();
		AdManager.initAds(this);
		Analytics.stopTracking(this);
	}

}
