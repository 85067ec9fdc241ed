package com.mobpartner.android.publisher.http;

/** Stand-in for the MobPartner SDK's ad campaign; the stand-in banner serves no ads. */
public class MobPartnerAdCampaign {
}
