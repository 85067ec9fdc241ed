package com.mobpartner.android.publisher.http;

/** Stand-in for the MobPartner SDK's ad object; the stand-in banner serves no ads. */
public class MobPartnerAdObject {
}
