package com.mivorio.dev2392.app217365;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads a URL into a file over HTTP. The data goes to "file.part" first and is renamed when
 * complete, so a cancelled or failed download never leaves a file that looks complete.
 */
final class HttpDownloader {
	private static final int BLOCK = 16 * 1024;

	private HttpDownloader() {
	}

	/**
	 * Throws IOException for an HTTP error, a content type listed in unacceptableMimeTypes (e.g.
	 * an HTML error page) or a broken connection. Returns without a file when the listener was
	 * cancelled.
	 */
	static void download(String url, File dest, String acceptHeader, Collection<String> unacceptableMimeTypes,
			DownloadProgressListener listener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		if (acceptHeader != null)
			connection.setRequestProperty("Accept", acceptHeader);
		File part = new File(dest.getPath() + ".part");
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			String type = connection.getContentType();
			if (type != null && unacceptableMimeTypes != null) {
				String mime = type.split(";")[0].trim();
				if (unacceptableMimeTypes.contains(mime))
					throw new IOException("Unacceptable content type " + mime);
			}
			long total = connection.getContentLength();
			long bytes = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[BLOCK];
				for (int n; (n = in.read(buffer)) != -1;) {
					if (listener.cancelled)
						break;
					out.write(buffer, 0, n);
					bytes += n;
					listener.onProgress(bytes, total);
				}
			} finally {
				out.close();
				in.close();
			}
			if (listener.cancelled) {
				part.delete();
				return;
			}
			if (!part.renameTo(dest))
				throw new IOException("Unable to write " + dest);
		} finally {
			connection.disconnect();
			if (part.exists() && !dest.exists())
				part.delete();
		}
	}
}
