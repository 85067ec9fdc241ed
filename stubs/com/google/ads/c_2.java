package com.google.ads;

/** Stand-in for the legacy AdMob AdListener (ProGuard name c_2): received, failed, presented. */
public interface c_2 {
	void a();

	void a(e error);

	void b();
}
