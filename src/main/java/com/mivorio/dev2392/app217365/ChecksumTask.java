package com.mivorio.dev2392.app217365;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given cached files off the main thread, then tells the callback whether all of
 * them are gone.
 */
final class ChecksumTask extends AsyncTask<String, Void, Boolean> {
	private final DownloadCallback callback;

	ChecksumTask(DownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		boolean deleted = true;
		for (String path : paths) {
			File file = new File(path);
			deleted &= !file.exists() || file.delete();
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onFinished(deleted);
	}
}
