/*
 * Runs queued download requests on the IntentService worker thread, one URL per intent. Each is
 * written to a file, with progress reported through broadcasts: DOWNLOADING before the transfer,
 * then ERROR, CANCELLED or DOWNLOADED. onHandleIntent reads the extras and calls downloadFile,
 * which holds a Wi-Fi lock around HttpDownloader.download. Cancel requests are intercepted in
 * onStartCommand on the main thread before they reach the queue. They set the volatile cancelled
 * flags on the service and on activeTask, and the worker checks its flag once downloadFile
 * returns. onDestroy sets the same flags, so a run still in progress when the service stops is
 * reported as cancelled.
 */
package com.mivorio.dev2392.app217365;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * The listener for the transfer in progress; its cancelled field is set from the main thread
	 * on cancel or destroy.
	 */
	volatile DownloadProgressListener activeTask;
	private volatile boolean cancelled;
	private volatile String currentUrl;
	public FileDownloader() {
		super("FileDownloader");
	}
	
	/**
	 * Returns null when either argument is null or an IOException occurs, and otherwise returns
	 * the destination file. When toPath is a directory, the name comes from the URL: a fromUri
	 * ending in /song.mp3 with toPath /sdcard/dl gives /sdcard/dl/song.mp3. With overwrite false,
	 * an existing file is returned at once, with no download and no DOWNLOADING broadcast.
	 */
	private File downloadFile(final String fromUri, final String toPath, final String acceptHeader, final Collection<String> unacceptableMimeTypes, final boolean overwrite) {
		if(null == fromUri || null == toPath) {
			return null;
		}
		File destinationPath = new File(toPath);
		if(destinationPath.isDirectory()) {
			final String filename = URLUtil.guessFileName(fromUri, null, null);
			if(null != filename) {
				destinationPath = new File(destinationPath, filename);
			}else {
				throw new IllegalArgumentException("Could not determine filename.");
			}
		}
		if (!overwrite && destinationPath.exists()) {
			return destinationPath;
		}
		final WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		final WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
			if(null != wifiLock) {
				// Because the lock is not reference counted, the single release in the finally
				// block frees it however often it was acquired.
				wifiLock.setReferenceCounted(false);
				try {
					// If acquiring throws, the download goes on without the lock, and the finally
					// block checks isHeld before releasing.
					wifiLock.acquire();
				} catch (final UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
			final String filePath = destinationPath.getAbsolutePath();
			// Announce that the download is starting.
			{
				final Intent intent = new Intent();
				intent.setAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADING");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", fromUri);
				intent.putExtra("com.mivorio.dev2392.app217365.extra.TO_PATH", filePath);
				this.sendBroadcast(intent);
			}

			//Download the file
			activeTask = new DownloadProgressListener(this, fromUri);
			HttpDownloader.download(fromUri, destinationPath, acceptHeader, unacceptableMimeTypes, activeTask);

		} catch (final IOException e) {
			e.printStackTrace();
			broadcastError(fromUri, e.getMessage());
			return null;
		} finally {
			if(null != wifiLock) {
				if(wifiLock.isHeld()) {
					wifiLock.release();
				}
			}
		}
		return destinationPath;
	}
	
	private void broadcastCancelled(final String fromUri) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
		intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", fromUri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		this.sendBroadcast(intent);
	}
	
	private void broadcastError(final String fromUri, final String errorMessage) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE", errorMessage);
		
		this.sendBroadcast(intent);
	}
	
	/**
	 * Broadcasts how many bytes of the download have been received.
	 * @param totalSize total size of the download in bytes
	 */
	final void broadcastProgress(final String fromUri, final long progress, final long totalSize) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev2392.app217365.extra.PROGRESS_BYTES", progress);
		intent.putExtra("com.mivorio.dev2392.app217365.extra.TOTAL_BYTES", totalSize);
		
		this.sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy() {
		// Sets the flags that a running onHandleIntent reads, so a download interrupted by
		// stopSelf is reported as cancelled.
		this.cancelled = true;
		if (null != activeTask) {
			activeTask.cancelled = true;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		currentUrl = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
		final String toPath = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.TO_PATH");
		final String acceptHeader = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ACCEPT_HEADER");
		final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev2392.app217365.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwrite defaults to true when the extra is absent; the list of unacceptable MIME types
		// may be null and is passed on unchanged.
		final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.OVERWRITE", true);
		if(null == currentUrl || null == toPath) {
			broadcastError(currentUrl, "Invalid Parameters");
			return;
		}
		final File file = downloadFile(currentUrl, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
		// Checked before the null-file test, so a cancelled run reports CANCELLED rather than
		// DOWNLOADED, even when a file was returned.
		if (cancelled) {
			broadcastCancelled(currentUrl);
			return;
		}
		if(null != file) {
			// Not used here, only copied into the DOWNLOADED broadcast for receivers; defaults to
			// false.
			final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
			final String filePath = file.getAbsolutePath();
			final Intent downloadedIntent = new Intent();
			downloadedIntent.setAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
			downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			downloadedIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", currentUrl);
			downloadedIntent.putExtra("com.mivorio.dev2392.app217365.extra.TO_PATH", filePath);
			downloadedIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", autoplay);
			this.sendBroadcast(downloadedIntent);
		}
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		final String action;
		// Runs on the main thread while onHandleIntent may be busy on the worker, which is why the
		// shared fields are volatile.
		if(null != intent && null != (action = intent.getAction())) {
			if(action.equals("com.mivorio.dev2392.app217365.FileDownloader.action.CANCEL")) {
				final String oldUrl = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
				// A null FROM_URI cancels whatever is running; otherwise only a non-empty URL
				// equal to currentUrl does. Cancelling a URL that is still waiting in the queue
				// therefore matches nothing and is ignored.
				if(null == oldUrl
						|| (oldUrl.length() > 0 && oldUrl.equals(currentUrl))
						) {
					this.cancelled = true;
					if (null != activeTask) {
						activeTask.cancelled = true;
					}
					broadcastCancelled(currentUrl);
					// stopSelf leads to onDestroy, which sets the same flags again.
					this.stopSelf();
				}
				// A cancel is not a download: queued, it would be reported as an error.
				return START_NOT_STICKY;
			}
		}
		// Every other intent is queued by IntentService and later handled by onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
