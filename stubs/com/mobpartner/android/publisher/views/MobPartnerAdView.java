package com.mobpartner.android.publisher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for the MobPartner SDK's ad view. */
public class MobPartnerAdView extends FrameLayout {
	public MobPartnerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
