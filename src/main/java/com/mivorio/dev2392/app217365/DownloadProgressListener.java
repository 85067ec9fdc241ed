package com.mivorio.dev2392.app217365;

/**
 * Passes a download's progress to FileDownloader's PROGRESS broadcast. Setting cancelled stops
 * the download at its next block.
 */
final class DownloadProgressListener {
	volatile boolean cancelled;
	private final FileDownloader downloader;
	private final String url;

	DownloadProgressListener(FileDownloader downloader, String url) {
		this.downloader = downloader;
		this.url = url;
	}

	/**
	 * total is -1 when the server did not send the length.
	 */
	void onProgress(long bytes, long total) {
		downloader.broadcastProgress(url, bytes, total);
	}
}
