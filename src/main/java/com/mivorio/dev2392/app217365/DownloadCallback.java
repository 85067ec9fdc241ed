package com.mivorio.dev2392.app217365;

/**
 * After a cached file has been deleted: the entry is marked incomplete and READY, and DELETED is
 * broadcast. A file that could not be deleted is reported as an error.
 */
final class DownloadCallback {
	private final AudioCacheService service;
	private final String fromUri;
	private final String path;

	DownloadCallback(AudioCacheService service, String fromUri, String path) {
		this.service = service;
		this.fromUri = fromUri;
		this.path = path;
	}

	void onFinished(boolean deleted) {
		if (deleted) {
			service.setComplete(fromUri, false);
			service.setStatus(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, path);
		} else {
			service.broadcastErrorMessage(fromUri, "Unable to delete " + path);
		}
	}
}
