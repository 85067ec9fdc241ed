package com.mivorio.dev2392.app217365;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An RSS screen: lists the items of the feed at R.string.<Class>_feed_url with title, date and
 * summary, reloads it from the refresh item, opens a tapped item as the screen's click mode says
 * and offers every open mode on a long press. Each screen is a subclass that gives its own refresh
 * callback, long-click listener and click mode.
 */
public abstract class RssFeedActivity extends SherlockListActivity {

    int themeId = -1;
    String feedUrl;
    List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    FeedLoader loader;
    private RefreshCallback refreshCallback;
    private MenuItem refreshMenuItem;

    abstract RefreshCallback createRefreshCallback();

    /**
     * Screens without a listener of their own show the item menu directly.
     */
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showItemMenu(position);
                return true;
            }
        };
    }

    /**
     * A constant of the screen's enum {SHOW_RSS_CONTENT, OPEN_LINK_IN_APP, OPEN_LINK_IN_BROWSER};
     * null, for a screen without one, shows the content.
     */
    Enum<?> clickAction() {
        return null;
    }

    /**
     * The click mode as a switch case: 1 shows the content, 2 opens the link in the app, 3 in the
     * browser.
     */
    int clickCase() {
        return clickAction() == null ? 1 : clickAction().ordinal() + 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_list);
        Analytics.startSession(this);
        if (themeId == -1) {
            themeId = ActionBarHelper.getActivityIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar);
            ActionBarHelper.assertValidIndex(themeId);
        }
        feedUrl = getString(getResources().getIdentifier(getClass().getSimpleName() + "_feed_url", "string", getPackageName()));
        refreshCallback = createRefreshCallback();
        getListView().setOnItemLongClickListener(createLongClickListener());
        refresh(false);
        AdManager.showBannerInGroup(this, (LinearLayout) findViewById(R.id.contentLayout));
    }

    /**
     * Loads the feed on a background thread, unless a load is running. Force marks a reload the
     * user asked for.
     */
    void refresh(boolean force) {
        if (loader != null) {
            return;
        }
        if (force) {
            Analytics.trackEvent("RSS", "Refresh", getClass().getSimpleName());
        }
        showProgress();
        loader = new FeedLoader();
        loader.execute(feedUrl);
    }

    void refreshFeed(boolean force) {
        refresh(force);
    }

    void setRefreshing(boolean force) {
        refresh(force);
    }

    final class FeedLoader extends AsyncTask<String, Void, List<Map<String, String>>> {
        @Override
        protected List<Map<String, String>> doInBackground(String... urls) {
            try {
                List<Map<String, String>> result = new FeedParser(new RssItemRules(true)).load(urls[0]).getItems();
                for (Map<String, String> item : result) {
                    item.put("date", item.containsKey("pubdate") ? item.get("pubdate") : item.get("updated"));
                    item.put("summary", item.containsKey("description") ? Html.fromHtml(item.get("description")).toString().trim() : "");
                }
                return result;
            } catch (Exception e) {
                // Unreachable, failing or malformed feeds all give the same message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> result) {
            loader = null;
            hideProgress();
            TextView empty = (TextView) findViewById(android.R.id.empty);
            if (result == null) {
                empty.setText(R.string.rss_feed_error);
                Toast.makeText(RssFeedActivity.this, R.string.rss_feed_error, Toast.LENGTH_LONG).show();
            } else {
                empty.setText(R.string.rss_no_items);
                items = result;
                setListAdapter(new SimpleAdapter(RssFeedActivity.this, items, R.layout.rss_list_row,
                        new String[] {"title", "date", "summary"},
                        new int[] {R.id.title_text, R.id.date_text, R.id.description_text}));
            }
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        openItem(position, clickCase());
    }

    /**
     * Mode 1 shows the item's content and 2 its link in RssContentActivity; 3 opens the link in
     * the browser.
     */
    void openItem(int position, int mode) {
        Map<String, String> item = items.get(position);
        Intent intent = new Intent(this, RssContentActivity.class).putExtra(RssContentActivity.EXTRA_TITLE, item.get("title"));
        switch (mode) {
            case 1:
                startActivity(intent.putExtra(RssContentActivity.EXTRA_CONTENT,
                        item.containsKey("encoded") ? item.get("encoded") : item.get("description")));
                break;
            case 2:
                startActivity(intent.putExtra(RssContentActivity.EXTRA_URL, item.get("link")));
                break;
            case 3:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.get("link"))));
                break;
        }
    }

    /**
     * Offers the item's open modes, in the order of the click modes.
     */
    void showItemMenu(final int position) {
        new AlertDialog.Builder(this)
                .setTitle(items.get(position).get("title"))
                .setItems(R.array.rss_open_modes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openItem(position, which + 1);
                    }
                })
                .show();
    }

    void onItemLongPress(int position) {
        showItemMenu(position);
    }

    void showItemOptions(int position) {
        showItemMenu(position);
    }

    void handleItemLongClick(int position) {
        showItemMenu(position);
    }

    void handleLongClick(int position) {
        showItemMenu(position);
    }

    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    private void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        ActionBarHelper.inflateOptionsMenu(inflater, menu);
        this.refreshMenuItem = menu.findItem(R.id.refresh);
        // The menu may be built after loading started.
        if (loader != null) {
            showProgress();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            refreshCallback.onRefresh();
            return true;
        }
        return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 is the About dialog.
        return id == 0 ? AboutDialogHelper.createAboutDialog(this) : super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            AboutDialogHelper.refreshAnalyticsNotice(dialog);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.preloadInterstitial();
        AdManager.destroyAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.resumeAds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.showInterstitial(this);
        Analytics.startPageTracking(this, "RSS");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdManager.initAds(this);
        Analytics.stopTracking(this);
    }
}
