package com.mobpartner.android.publisher.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.mobpartner.android.publisher.http.MobPartnerAdObject;

/**
 * Stand-in for the MobPartner SDK's banner: no ad network is reached. It shows a grey
 * placeholder labelled "Ad" and reports it to its listener as the current ad.
 */
public class MobPartnerAdBanner extends MobPartnerAdView {
	private MobPartnerAdListener listener;
	private String poolId;
	private int rotationPeriod;

	public MobPartnerAdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView placeholder = new TextView(context);
		placeholder.setText("Ad");
		placeholder.setTextColor(Color.WHITE);
		placeholder.setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
		addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

	public void setMobPartnerAdListener(MobPartnerAdListener listener) {
		this.listener = listener;
	}

	public MobPartnerAdObject getMobPartnerAd() {
		MobPartnerAdObject ad = new MobPartnerAdObject();
		if (listener != null) {
			listener.onAdChanged(this, ad);
		}
		return ad;
	}

	public void setBannerRotationPeriod(int milliseconds) {
		rotationPeriod = milliseconds;
	}

	public void stopOrPauseMobPartnerAd() {
		rotationPeriod = 0;
	}
}
