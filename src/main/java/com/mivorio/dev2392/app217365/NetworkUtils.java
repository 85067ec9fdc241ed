/*
 * Static network helpers: resolving a possibly relative URL against a base, checking for a
 * connected non-roaming Wi-Fi or Ethernet network, and probing a URL with an HTTP HEAD request.
 * Parse and I/O failures are printed and turned into an empty string or false rather than thrown.
 */
package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetworkUtils {

    /**
     * Absolute http, https or rtsp inputs are returned unchanged. Anything else is resolved with
     * URI.resolve against baseUrl; for example, "b.mp3" against a base whose path is "/dir/list"
     * gives the path "/dir/b.mp3". Returns "" for null input, a syntax error, or a result that
     * URLUtil.isValidUrl rejects.
     */
    public static String resolveUrl(final String urlStr, final String baseUrl) {
        String result = "";
        if (urlStr != null) {
            if (urlStr.length() > 4 && "http:".equalsIgnoreCase(urlStr.substring(0, 5)) ||
                urlStr.length() > 5 && "https:".equalsIgnoreCase(urlStr.substring(0, 6)) ||
                urlStr.length() > 4 && "rtsp:".equalsIgnoreCase(urlStr.substring(0, 5))) {
                result = urlStr;
            }
            else {
                try {
                    final URI parent = new URI(baseUrl);
                    final URI child  = new URI(urlStr);
                    final URI result2 = parent.resolve(child);
                    if (result2 != null) {
                        result = result2.toString();
                        if (!URLUtil.isValidUrl(result)) {
                            result = "";
                        }
                    }
                }
                catch (URISyntaxException ex) {
                    ex.printStackTrace();

                    result = "";
                }
            }
        }
        return result;
    }

	/**
	 * Mobile data, roaming and disconnected networks all yield false. Only a connected,
	 * non-roaming Wi-Fi or Ethernet network counts.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		boolean result = false;

		NetworkInfo activeNetworkInfo = getActiveNetworkInfo2(context);
		// Only a non-roaming Wi-Fi or Ethernet connection is counted
		if (activeNetworkInfo != null && !activeNetworkInfo.isRoaming() && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
			activeNetworkInfo = getActiveNetworkInfo2(context);
			if (activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false) {
				result = true;
			}
		}
		return result;
	}

    /**
     * Only response code 200 counts as reachable, so redirects and errors give false. The request
     * blocks on network I/O, so it must be called off Android's main thread.
     */
    public static boolean isUrlReachable(final String urlStr) {
        boolean result = false;
        if (urlStr != null && urlStr.length() > 0) {
            try {
                final URI pageUri = new URI(urlStr);
                final URL pageURL = pageUri.toURL();
                final HttpURLConnection c = (HttpURLConnection)pageURL.openConnection();
                try {
                    c.setRequestMethod("HEAD");
                    final int responseCode = c.getResponseCode();
                    result = responseCode == HttpURLConnection.HTTP_OK;
                }
                finally {
                    // Runs in finally, so the connection is released even when getResponseCode
                    // throws.
                    c.disconnect();
                }
            }
            catch (URISyntaxException ex) {
                ex.printStackTrace();
            } catch (MalformedURLException ex) {
                ex.printStackTrace();

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

	private static NetworkInfo getActiveNetworkInfo2(Context context) {
        // Returns null when the system reports no active network.
        return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE))
			.getActiveNetworkInfo();
	}

}
