/*
 * Routes analytics calls to two independent paths, the calls through n and the AnalyticsTracker
 * singleton, each gated by its own static flag. Session start, page start and stop reach both
 * paths, trackEvent and trackPage reach one each, and trackAllEvent reaches both. The
 * ENABLE_ANALYTICS boolean in the default shared preferences is read, written and shown as a
 * checkbox on a preference screen.
 */
package com.mivorio.dev2392.app217365;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.n;

public final class Analytics
{
    private static boolean googleTrackingEnabled = true;
    private static boolean secondaryTrackingEnabled = true;

    /**
     * True when at least one path is on; addAnalyticsPreferences uses it to decide whether the
     * checkbox appears at all.
     */
    static boolean isTrackingEnabled()
    {
        return (Analytics.googleTrackingEnabled || Analytics.secondaryTrackingEnabled);
    }

    /**
     * Writes the same ENABLE_ANALYTICS key that isAnalyticsEnabled reads and the checkbox uses; a
     * null context or null preferences makes it a silent no-op.
     */
    static void setAnalyticsEnabled(Context context, boolean enabled)
    {
        if (context == null)
        {
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs == null)
        {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ENABLE_ANALYTICS", enabled);
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();
    }

    /**
     * Runs only when some path is on, and then the activity must not be null. The cast throws
     * ClassCastException if the key names another preference type.
     */
    static void addAnalyticsPreferences(SherlockPreferenceActivity sherlockPreferenceActivity)
    {
        if (isTrackingEnabled())
        {
            sherlockPreferenceActivity.addPreferencesFromResource(R.xml.analytics_prefs);
            final CheckBoxPreference checkBoxPreference = (CheckBoxPreference)sherlockPreferenceActivity.findPreference("ENABLE_ANALYTICS");
            if (checkBoxPreference != null)
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sherlockPreferenceActivity);
                if (prefs != null)
                {
                    final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                    final AnalyticsPreferenceListener preferenceListener = new AnalyticsPreferenceListener(prefs, checkBoxPreference);
                    // The tracker callback is set only when preferences exist, but the change
                    // listener below is attached either way.
                    tracker.setTrackerCallback(preferenceListener);
                }
                checkBoxPreference.setOnPreferenceChangeListener(new AnalyticsPreferenceChangeListener());
            }
        }
    }

    /**
     * Each flag is checked on its own, so with both on the n call runs first, then
     * AnalyticsTracker sends an empty event.
     */
    static void stopTracking(Activity activity)
    {
        if (Analytics.googleTrackingEnabled)
        {
            n.a().b(activity);
        }
        if (Analytics.secondaryTrackingEnabled)
        {
            AnalyticsTracker.getInstance().sendEmptyEvent();
        }
    }

    static void startPageTracking(Activity activity, String s)
    {
        if (Analytics.googleTrackingEnabled)
        {
            n.a().a(activity);
        }
        if (Analytics.secondaryTrackingEnabled)
        {
            AnalyticsTracker.getInstance().trackScreen(s);
        }
    }

    static void startSession(Context context)
    {
        if (Analytics.googleTrackingEnabled)
        {
            n.a().a(context);
        }
        if (Analytics.secondaryTrackingEnabled)
        {
            AnalyticsTracker.getInstance().init(context);
        }
    }

    /**
     * Unlike startPageTracking, this reports a screen view through AnalyticsTracker only.
     */
    static void trackPage(String s)
    {
        if (Analytics.secondaryTrackingEnabled)
        {
            AnalyticsTracker.getInstance().sendScreenView(s);
        }
    }

    /**
     * Reaches only the n path, passing null as the fourth argument.
     */
    static void trackEvent(String s, String s2, String s3)
    {
        if (Analytics.googleTrackingEnabled)
        {
            n.a().b().a(s, s2, s3, null);
        }
    }

    static void trackAdMobClick()
    {
        trackAllEvent("AdMob", "Clicked", null);
    }

    static void trackSecondaryEvent(String s, String s2, String s3)
    {
        if (Analytics.secondaryTrackingEnabled)
        {
            AnalyticsTracker.getInstance().trackEvent(s, s2, s3, null);
        }
    }

    /**
     * Gives false for a null context or missing preferences, and true when the key was never
     * written.
     */
    static boolean isAnalyticsEnabled(Context context)
    {
        boolean value = false;
        if (context != null)
        {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null)
            {
                value = prefs.getBoolean("ENABLE_ANALYTICS", true);
            }
        }
        return value;
    }

    static void trackAdMobReceived()
    {
        trackAllEvent("AdMob", "Received", null);
    }

    /**
     * The n path always goes first; for example, trackAdMobClick sends ("AdMob", "Clicked", null)
     * to each path whose flag is on.
     */
    static void trackAllEvent(String s, String s2, String s3)
    {
        trackEvent(s, s2, s3);
        trackSecondaryEvent(s, s2, s3);
    }

    static void trackAdMobFailed()
    {
        trackAllEvent("AdMob", "Failed (Nothing Received)", null);
    }
}
