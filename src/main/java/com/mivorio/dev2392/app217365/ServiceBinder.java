package com.mivorio.dev2392.app217365;

import android.app.Service;
import android.os.Binder;

/**
 * The binder of the in-process services; clients cast getService() to AudioService or
 * AudioCacheService.
 */
public final class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
