/*
 * Static helpers for ActionBarSherlock activities: building the options menu, answering its item
 * clicks, setting up the action bar and looking up activities by class name. The activity_classes
 * string array is the shared lookup table; each entry is a class name relative to the app package,
 * and the package name plus a dot is prefixed before any comparison. getActivityIndex and
 * indexOfActivity turn a class name into a position in that array, and getActivityTitle reads
 * activity_titles at a given position. setupActionBar enables the home button whose clicks
 * handleOptionsItem answers through findLauncherIntent.
 */
package com.mivorio.dev2392.app217365;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import junit.framework.Assert;

final class ActionBarHelper {
	/**
	 * Throws junit's AssertionFailedError when i is negative; zero and every positive value pass,
	 * since no upper bound is checked.
	 */
	static void assertValidIndex(int i) {
		Assert.assertTrue(i >= 0);
	}

	/**
	 * Both resources go into the same menu, the preferences menu first and the default menu
	 * second.
	 */
	static void inflateOptionsMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.mivorio_preferences_options_menu, menu);
		inflater.inflate(R.menu.default_options_menu, menu);
	}

	/**
	 * Returns true only when the item was handled. For the about item it shows dialog 0, for
	 * preferences it starts the preferences activity, and for home it starts the launcher found by
	 * findLauncherIntent. Any other id, or home when no launcher qualifies, returns false and
	 * leaves the item to the caller.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.about:
				activity.showDialog(0);
				return true;

			case R.id.preferences:
				Intent preferences = new Intent(activity, MivorioPreferencesActivity.class);
				// CLEAR_TOP finishes any activities above an existing preferences activity in the
				// task instead of stacking another copy on top.
				preferences.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(preferences);
				return true;

			case android.R.id.home:
				Intent logoIntent = findLauncherIntent(activity);
				if (logoIntent != null) {
					activity.startActivity(logoIntent);
					return true;
				}
				return false;
		}
		return false;
	}

	/**
	 * Returns the title at the specified index within the activity_titles array.
	 * Returns an empty string if the index is out of bounds.
	 *
	 * @param activityIndex index of activity
	 * @param context       activity
	 * @return activity title
	 */
	static String getActivityTitle(Context context, int activityIndex) {
		Resources res = context.getResources();

		String[] titles = res.getStringArray(R.array.activity_titles);
		// A -1 from getActivityIndex for an unlisted class lands in this branch and gives the
		// empty title.
		if (titles == null || activityIndex < 0 || activityIndex >= titles.length)
			return "";
		else
			return titles[activityIndex];
	}

	/**
	 * Returns index of the context's class within resources array of activity class names.
	 *
	 * @param context activity
	 * @return index or -1 if not found
	 */
	static int getActivityIndex(Context context) {
		Resources res = context.getResources();
		String[] activities = res.getStringArray(R.array.activity_classes);

		// For example, package "com.mivorio.dev2392.app217365" and entry "Contact6969" build
		// "com.mivorio.dev2392.app217365.Contact6969". That string must equal the runtime class
		// name exactly, case included. The first matching entry wins.
		String fullClassName = context.getClass().getName();
		String apackage = context.getPackageName();
		String prefix = apackage + ".";
		for (int i = 0, length = activities.length; i < length; ++i) {
			String fullInternalName = prefix + activities[i];
			if (fullClassName.equals(fullInternalName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Does the same lookup as getActivityIndex, but for a given class name instead of the
	 * context's own class. It returns the first match or -1. A null name throws
	 * NullPointerException at the first comparison when the array is non-empty.
	 */
	static int indexOfActivity(Context context, String fullClassName) {
		Resources res = context.getResources();
		String[] activities = res.getStringArray(R.array.activity_classes);
		String prefix = context.getPackageName() + ".";
		for (int i = 0, length = activities.length; i < length; ++i) {
			String fullInternalName = prefix + activities[i];
			if (fullClassName.equals(fullInternalName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Matches activityClass against the array entries ignoring case, and returns the
	 * package-prefixed spelling taken from the array. For example, "contact6969" resolves to
	 * "<package>.Contact6969". It returns "" when no entry matches.
	 */
	static String resolveActivityClass(Context context, String activityClass) {
		Resources r = context.getResources();
		String[] internalClassNames = r.getStringArray(R.array.activity_classes);

		String prefix = context.getPackageName() + ".";
		String resolvedActivityClass = "";
		// The loop has no break, so when several entries match ignoring case, the last one decides
		// the result.
		for (String internalClassName : internalClassNames) {
			if (activityClass.equalsIgnoreCase(internalClassName)) {
				resolvedActivityClass = prefix + internalClassName;
			}
		}
		return resolvedActivityClass;
	}

	static void setActionBarTitle(ActionBar actionBar) {
		if (actionBar != null) {
			actionBar.setTitle(R.string.app_name);
		}
	}

	/**
	 * Does nothing for a null bar. The enabled home button is what delivers android.R.id.home
	 * clicks to handleOptionsItem.
	 */
	static void setupActionBar(ActionBar actionBar) {
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			setActionBarTitle(actionBar);
		}
	}

	/**
	 * Builds the intent from the activity_launcher_name string, resolved by reflection. It returns
	 * null when that string is empty, when the class is missing, when the class is not an
	 * Activity, or when it is the context's own class. For example, pressing home while already in
	 * the launcher activity gives null, so handleOptionsItem returns false.
	 */
	private static Intent findLauncherIntent(Context context) {
		Intent launcher = null;

		String pkg = context.getPackageName();
		String homeClassName = context.getClass().getName();
		String launcherClassName = context.getResources().getString(R.string.activity_launcher_name);

		if (!launcherClassName.equals("")) {
			launcherClassName = pkg + "." + launcherClassName;

			try {
				Class<Activity> parent = Activity.class;
				Class<?> activity = Class.forName(launcherClassName);

				// Only navigate to the launcher if it is an activity other than the current one
				if (parent.isAssignableFrom(activity)) {
					boolean sameClass = homeClassName.equals(activity.getName());
					if (!sameClass) {
						launcher = new Intent(context, activity);
						launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				}
			} catch (ClassNotFoundException e) {
				// A missing class is only logged; launcher stays null and the home press goes
				// unhandled.
				e.printStackTrace();
			}
		}

		return launcher;
	}

}
