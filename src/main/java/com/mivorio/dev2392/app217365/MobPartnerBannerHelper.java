/*
 * Shows a MobPartner SDK banner as a sliding banner, with getStubId and getLayoutId naming the
 * stub and layout. onInflated configures the banner with the pool id and registers this object as
 * its ad listener. The banner stays unclickable until onAdChanged reports an ad; it is then made
 * clickable and visible, and the host is notified. Ad events are logged to analytics through
 * logStatus, and a failed load hands the banner to the host. onAttached pauses the banner found in
 * the activity.
 */
package com.mivorio.dev2392.app217365;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.mobpartner.android.publisher.http.MobPartnerAdCampaign;
import com.mobpartner.android.publisher.http.MobPartnerAdObject;
import com.mobpartner.android.publisher.views.MobPartnerAdBanner;
import com.mobpartner.android.publisher.views.MobPartnerAdListener;
import com.mobpartner.android.publisher.views.MobPartnerAdView;

public final class MobPartnerBannerHelper extends SlidingBanner implements MobPartnerAdListener {
    private String poolId;

    public MobPartnerBannerHelper(final String poolId) {
        this.poolId = poolId;
    }

    /**
     * Events are logged under separate keys depending on whether poolId matches the fixed string
     * checked here. Only the other case also sends a primary event.
     */
    private void logStatus(final String status) {
		if ("YOUR_POOL_ID".equals(poolId)) {
			Analytics.trackSecondaryEvent("MobPartner Banner (Brightleaf Pool)", status, null);
		} else {
			Analytics.trackSecondaryEvent("MobPartner Banner (User Pool)", status, null);
			Analytics.trackEvent("MobPartner Banner", status, null);
		}
	}

    @Override
    protected final boolean isAvailable() {
        return true;
    }

    @Override
    protected final boolean onInflated(View content) {

        // Returns true whenever content exists, even when no banner view is found inside it.
        if (content != null) {
        	final MobPartnerAdBanner mAdBanner = (MobPartnerAdBanner)content.findViewById(R.id.adView);
        	if (mAdBanner != null) {
                final String poolLog = "mPoolID: " + poolId;

        		mAdBanner.setPoolId(poolId);
        		mAdBanner.setMobPartnerAdListener(this);
        		// Requests an ad, then rotates banners every 30000 ms (30 s). Clicks stay blocked
        		// until onAdChanged enables them.
        		mAdBanner.getMobPartnerAd();
        		mAdBanner.setBannerRotationPeriod(30000);
                mAdBanner.setClickable(false);
        	}
            return true;
        }
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.mobpartner;
    }

    @Override
    protected final void onAttached(Activity activity) {

        if (activity != null) {
        	final View adView = activity.findViewById(R.id.adView);
        	// instanceof is also false for null, so a missing view produces the same warning.
        	if (adView instanceof MobPartnerAdBanner) {
        		final MobPartnerAdBanner mAdBanner = (MobPartnerAdBanner)adView;
        		if (mAdBanner != null) {
        			mAdBanner.stopOrPauseMobPartnerAd();
        		}
        	}
        	else {
        		Log.w("MobPartnerHelper", "adView is not a MobPartnerAdBanner!");
        	}
        }
    }

    @Override
    protected final int getStubId() {
        return R.id.ad_stub;
    }

	@Override
	public final void onAdChanged(MobPartnerAdView mobPartnerAdBanner, MobPartnerAdObject adObject) {
        logStatus("Received");
        // The view is made clickable and visible only here, undoing the setClickable(false) from
        // onInflated.
        if (mobPartnerAdBanner != null) {
            if (mobPartnerAdBanner instanceof MobPartnerAdBanner) {
                ((MobPartnerAdBanner)mobPartnerAdBanner).setClickable(true);
                ((MobPartnerAdBanner)mobPartnerAdBanner).setVisibility(View.VISIBLE);
            }
        }
        // host, a field the class inherits, is notified only when it is non-null.
        if (host != null) {
            host.onAction();
        }
	}

	@Override
	public final void onAdClicked(MobPartnerAdView mobPartnerAdBanner, MobPartnerAdObject adObject) {
        logStatus("Clicked");
    }

	@Override
	public final void onAdDisappeared(final MobPartnerAdView mobPartnerAdBanner) {
	}

	@Override
	public final void onLoadAdFailed(MobPartnerAdView mobPartnerAdBanner, final String errorMessage) {
		String onFailedLog = "onLoadFailed: " + errorMessage;
		logStatus("Failed");

        // A failed load passes the banner view to host.onViewAction; a view that is not a banner
        // is ignored.
        if (mobPartnerAdBanner instanceof MobPartnerAdBanner) {
        	final MobPartnerAdBanner mobPartnerAdBanner2 = (MobPartnerAdBanner)mobPartnerAdBanner;
            ViewActionListener vaListener = host;
        	if (host != null) {
        		host.onViewAction(mobPartnerAdBanner2);
        	}
        }
	}

	@Override
	public final void onLoadAdSucceeded(final MobPartnerAdView v, final MobPartnerAdCampaign c) {
	}

	@Override
	public final void onStartDownloadAds(final MobPartnerAdView v) {
	}

}
