package com.mivorio.dev2392.app217365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The share item's chooser: the provider lists the apps that take the share intent, starts the
 * one chosen and keeps the choice in its history file. Models are kept per file name for the
 * whole run, so each test uses its own file.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareChooserTest {

	private final Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
			.putExtra(Intent.EXTRA_TEXT, "Listening to Podcast");
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Home.class).setup().get();
		for (String name : new String[] {"mail", "chat", "notes"}) {
			ResolveInfo info = new ResolveInfo();
			info.nonLocalizedLabel = name;
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "com.example." + name;
			info.activityInfo.name = "com.example." + name + ".Share";
			info.activityInfo.applicationInfo = new ApplicationInfo();
			info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
			Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(shareIntent, info);
		}
	}

	@Test
	public void choosingAnAppStartsItWithTheIntentAndWritesTheHistory() throws Exception {
		ActivityChooserView view = chooser("job_history.xml");
		view.expandActivityButton.performClick();
		ListView list = view.getListPopupWindow().getListView();
		assertEquals("mail chat notes", labels(list));

		list.performItemClick(null, 1, 1);
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.chat", "com.example.chat.Share"), started.getComponent());
		assertEquals("Listening to Podcast", started.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(View.VISIBLE, view.defaultActivityButton.getVisibility());
		final File file = activity.getFileStreamPath("job_history.xml");
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return read(file).contains("<historical-record activity=\"com.example.chat/com.example.chat.Share\"");
			}
		});
	}

	@Test
	public void theMostChosenAppComesFirstAndALongPressPicksAnotherDefault() throws Exception {
		ActivityChooserView view = chooser("sort_history.xml");
		ActivityPickerModel model = view.adapter.getDataModel();
		// "notes" twice, then "chat": the list reorders after each choice.
		model.chooseActivity(2);
		model.chooseActivity(0);
		model.chooseActivity(2);
		assertEquals("notes", model.getDefaultActivity().nonLocalizedLabel);
		assertEquals("chat", model.getActivity(1).nonLocalizedLabel);

		// The popup of a long press lists the default too; making "mail" the default puts it first.
		view.defaultActivityButton.performLongClick();
		ListView list = view.getListPopupWindow().getListView();
		assertEquals("notes chat mail", labels(list));
		list.performItemClick(null, 2, 2);
		view.defaultActivityButton.performClick();
		assertEquals("com.example.mail", Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void theHistoryIsSavedAndReadBackOnTheNextStart() throws Exception {
		ActivityPickerModel model = chooser("reload_history").adapter.getDataModel();
		model.chooseActivity(2);
		model.chooseActivity(0);
		model.chooseActivity(2);
		final File file = activity.getFileStreamPath("reload_history.xml");
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return read(file).split("<historical-record ").length == 4;
			}
		});

		// "reload_history.xml" names the same file under another key: a new model, as after a restart.
		final ActivityPickerModel reloaded = chooser("reload_history.xml").adapter.getDataModel();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "notes".equals(reloaded.getDefaultActivity().nonLocalizedLabel);
			}
		});
		assertEquals(model.historicalRecords, reloaded.historicalRecords);
	}

	/**
	 * The provider's view for the share intent, shown in the activity's window.
	 */
	private ActivityChooserView chooser(String historyFileName) {
		ShareActionProvider provider = new ShareActionProvider(activity);
		provider.setShareHistoryFileName(historyFileName);
		provider.setShareIntent(shareIntent);
		ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
		activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ShadowLooper.idleMainLooper();
		return view;
	}

	private static String labels(ListView list) {
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.append(i == 0 ? "" : " ").append(((ResolveInfo) list.getAdapter().getItem(i)).nonLocalizedLabel);
		}
		return labels.toString();
	}

	private static String read(File file) throws Exception {
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	/**
	 * History files are read and written on the model's own thread; the sort after a read runs on
	 * the main looper.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.call());
	}
}
