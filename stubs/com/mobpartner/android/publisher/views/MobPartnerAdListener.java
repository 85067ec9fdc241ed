package com.mobpartner.android.publisher.views;

import com.mobpartner.android.publisher.http.MobPartnerAdCampaign;
import com.mobpartner.android.publisher.http.MobPartnerAdObject;

/** Stand-in for the MobPartner SDK's banner listener. */
public interface MobPartnerAdListener {
	void onAdChanged(MobPartnerAdView view, MobPartnerAdObject ad);

	void onAdClicked(MobPartnerAdView view, MobPartnerAdObject ad);

	void onAdDisappeared(MobPartnerAdView view);

	void onLoadAdFailed(MobPartnerAdView view, String message);

	void onLoadAdSucceeded(MobPartnerAdView view, MobPartnerAdCampaign campaign);

	void onStartDownloadAds(MobPartnerAdView view);
}
