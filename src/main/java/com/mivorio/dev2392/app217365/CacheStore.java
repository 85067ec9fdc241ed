package com.mivorio.dev2392.app217365;

/**
 * Per-file cache entries, keyed by the audio item's uri: the download status, the local path,
 * whether the file is complete, and the saved playback position (progress, in ms).
 */
public interface CacheStore {
	void setListener(CacheListener listener);

	CacheState getStatus(String fromUri);

	String getPath(String fromUri);

	int getProgress(String fromUri);

	CacheItem getItem(String fromUri);

	String getFileName(String fromUri);

	void setStatus(String fromUri, CacheState status);

	void setPath(String fromUri, String toPath);

	void setProgress(String fromUri, int progress);

	void setProgressAndStatus(String fromUri, int progress, CacheState status);

	void setComplete(String fromUri, boolean complete);

	String getTempPath(String fromUri);

	boolean hasItem(String fromUri);

	/**
	 * Not getCacheDir, which would clash with Context.getCacheDir in AudioCacheService.
	 */
	String getCacheDirectory();

	boolean isCached(String fromUri);
}
