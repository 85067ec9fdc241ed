package com.mivorio.dev2392.app217365;

/**
 * Told by a CacheStore when the status of an entry changes.
 */
public interface CacheListener {
	void onStatusChanged(String fromUri, CacheState status);
}
