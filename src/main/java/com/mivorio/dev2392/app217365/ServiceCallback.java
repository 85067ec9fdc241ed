package com.mivorio.dev2392.app217365;

/**
 * Broadcasts each status change of the service's cache map.
 */
final class ServiceCallback implements CacheListener {
	private final AudioCacheService service;

	ServiceCallback(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheState status) {
		service.broadcastStatusChange(fromUri, status);
	}
}
