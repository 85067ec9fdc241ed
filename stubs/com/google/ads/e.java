package com.google.ads;

/** Stand-in for the legacy AdMob error code (ProGuard name e). */
public class e {
}
