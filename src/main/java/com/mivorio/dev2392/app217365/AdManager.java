/*
 * Static front for the host activity's ads: lifecycle calls go to shared session and banner
 * managers, and show calls fetch a banner or interstitial, returning false when none comes back.
 * initAds, resumeAds and destroyAds each reach the session manager before the banner manager. A
 * link that is not a web address leaves the app through handleUrlWithInterstitial, with an
 * interstitial first when one is asked for.
 */
package com.mivorio.dev2392.app217365;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

public final class AdManager {
    /**
     * Shared by every static method and created once, when the class loads.
     */
    private static BannerAdManager bannerManager = new BannerAdManager();
    private static AdSessionManager adSession = new AdSessionManager();
    private static InterstitialManager interstitialManager = new InterstitialManager();
    private static AdSettings adSettings = new AdSettings();

    static void destroyAds() {
        adSession.destroy();
        bannerManager.destroy();
    }

    /**
     * Inflates the banner into the activity's own layout; returns false when getBannerAd gives
     * null.
     */
    public static boolean showBanner(Activity activity) {
        SlidingBanner bannerAd = getBannerAd();
        return bannerAd != null ? bannerAd.inflateInto(activity) : false;
    }

    /**
     * Like showBanner, but places the banner in the given group, always with ScrollDirection.NONE.
     */
    public static boolean showBannerInGroup(Activity activity, ViewGroup viewGroup) {
        ScrollDirection scrollDirection = ScrollDirection.NONE;
        SlidingBanner bannerAd = getBannerAd();
        return bannerAd != null ? bannerAd.show(activity, viewGroup, scrollDirection) : false;
    }

    static void resumeAds() {
        adSession.resume();
        bannerManager.resume();
    }

    static void initAds(Activity activity) {
        adSession.init(activity);
        bannerManager.init(activity);
    }

    /**
     * Calls getInterstitial only for what the call itself does; the returned ad is dropped.
     */
    public static void preloadInterstitial() {
        InterstitialManager.getInterstitial();
    }

    public static boolean showInterstitial(Activity activity) {
        AdHelper interstitial = InterstitialManager.getInterstitial();
        return interstitial != null ? interstitial.show(activity) : false;
    }

    /**
     * Web addresses stay in the WebView (false); any other scheme goes to an outside app, after
     * the interstitial when one is asked for (true).
     */
    public static boolean handleUrlWithInterstitial(Activity activity, String url, boolean withInterstitial) {
        // A URL without a scheme gets a null scheme, matches neither test and is sent to an
        // outside app.
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (withInterstitial) {
            // The interstitial's result is ignored, so the outside app is started whether or not
            // an ad showed.
            showInterstitial(activity);
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No app takes this scheme: the page stays as it is.
        }
        // True even when no app took the intent, so the caller never loads a non-web URL itself.
        return true;
    }

    private static SlidingBanner getBannerAd() {
        // The opportunity event is tracked on every request, including when no banner comes back.
        SlidingBanner banner = bannerManager.getBanner();
        AnalyticsTracker.getInstance().trackEvent("Banner Ad Opportunity", "com.mivorio.dev2392.app217365", "User", null);
        return banner;
    }
}
