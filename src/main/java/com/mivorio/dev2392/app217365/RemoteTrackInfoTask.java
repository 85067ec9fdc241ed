/*
 * Fetches a stream server's status page on a background thread and passes the parsed StreamInfo to
 * the callback on the main thread. Any I/O or runtime failure, from connecting through parsing,
 * returns StreamInfo.empty instead of throwing, so the callback still runs.
 */
package com.mivorio.dev2392.app217365;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads a live stream's status from its Shoutcast server ("/7.html": listeners, status, peak,
 * max, unique, bitrate, song title). The description comes from the icy-description header.
 */
public final class RemoteTrackInfoTask extends AsyncTask<String, Void, StreamInfo> implements TrackInfoTask {
	private final StreamInfoCallback callback;

	public RemoteTrackInfoTask(StreamInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	protected StreamInfo doInBackground(String... urls) {
		try {
			URL stream = new URL(urls[0]);
			HttpURLConnection connection = (HttpURLConnection) new URL(stream, "/7.html").openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try {
				InputStream in = connection.getInputStream();
				// The "\\A" delimiter makes next() return the whole body as one token; an empty
				// body throws NoSuchElementException, which is caught below as a RuntimeException.
				String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				String description = connection.getHeaderField("icy-description");
				// Tags are stripped and the text is split into at most seven parts, so commas in
				// the trailing song title survive: "<body>1,1,5,32,1,128,Song, Part 2</body>"
				// yields values[6] = "Song, Part 2".
				String[] values = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
				if (values.length < 7)
					return StreamInfo.empty();
				// Any non-numeric field among the first six makes parseInt throw
				// NumberFormatException, which ends in StreamInfo.empty.
				return new StreamInfo(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
						Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
						Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6],
						description == null ? "" : description);
			} finally {
				connection.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			return StreamInfo.empty();
		}
	}

	@Override
	protected void onPostExecute(StreamInfo info) {
		callback.onStreamInfo(info);
	}
}
