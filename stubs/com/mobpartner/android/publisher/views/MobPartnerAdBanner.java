package com.mobpartner.android.publisher.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mobpartner.android.publisher.http.MobPartnerAdObject;

/**
 * Stand-in for the MobPartner SDK's banner: no ad network is reached. It shows a grey
 * placeholder labelled "Ad", reports it to its listener as the current ad once the request has
 * returned, as the network answer would, and reports clicks on it.
 */
public class MobPartnerAdBanner extends MobPartnerAdView {
	private MobPartnerAdListener listener;
	private String poolId;
	private int rotationPeriod;
	private MobPartnerAdObject ad;

	public MobPartnerAdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView placeholder = new TextView(context);
		placeholder.setText("Ad");
		placeholder.setTextColor(Color.WHITE);
		placeholder.setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
		addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null && ad != null) {
					listener.onAdClicked(MobPartnerAdBanner.this, ad);
				}
			}
		});
	}

	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

	public void setMobPartnerAdListener(MobPartnerAdListener listener) {
		this.listener = listener;
	}

	public MobPartnerAdObject getMobPartnerAd() {
		final MobPartnerAdObject next = new MobPartnerAdObject();
		post(new Runnable() {
			@Override
			public void run() {
				ad = next;
				if (listener != null) {
					listener.onAdChanged(MobPartnerAdBanner.this, next);
				}
			}
		});
		return next;
	}

	public void setBannerRotationPeriod(int milliseconds) {
		rotationPeriod = milliseconds;
	}

	public void stopOrPauseMobPartnerAd() {
		rotationPeriod = 0;
	}
}
