package com.mivorio.dev2392.app217365;

/**
 * Broadcasts each status change of a cache map that was loaded from a file.
 */
final class MapCallback implements CacheListener {
	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	MapCallback(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheState status) {
		receiver.service.broadcastStatusChange(fromUri, status);
	}
}
