package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen sets the path, the tracks from its resource arrays, the modes and
 * the episode screen; a playlist manager copies an unexpanded playlist into it and adds the
 * arrays, and build() then expands each "feed" entry into one track per episode of the podcast
 * feed (network). Every setter returns this. A running build can be cancelled from another
 * thread.
 */
public final class PlaylistExpander {

	private String id = "";
	private String name = "";
	private String detailActivity;
	private PlaylistAdvanceMode advanceMode = PlaylistAdvanceMode.MANUAL;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int currentIndex = -1;
	private final ArrayList<AudioItem> items = new ArrayList<AudioItem>();
	private final ArrayList<String[]> tracks = new ArrayList<String[]>();
	private volatile TaskState state = TaskState.PENDING;

	public PlaylistExpander(Context context) {
	}

	public PlaylistExpander(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The path names the playlist and its assets folder.
	 */
	public PlaylistExpander setPath(String path) {
		id = path;
		name = path.substring(path.lastIndexOf('/') + 1);
		return this;
	}

	public PlaylistExpander addTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
		Resources res = context.getResources();
		return addTracks(res.getStringArray(filesId), res.getStringArray(titlesId),
				res.getStringArray(descriptionsId), res.getStringArray(typesId));
	}

	/**
	 * One track per file; a missing title, description or type is left empty (type: podcast).
	 */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; i < files.length; i++) {
			tracks.add(new String[] { files[i], i < titles.length ? titles[i] : "",
					i < descriptions.length ? descriptions[i] : null, i < types.length ? types[i] : "" });
		}
		return this;
	}

	public PlaylistExpander setItems(List<AudioItem> list) {
		items.addAll(list);
		return this;
	}

	public PlaylistExpander setCurrentIndex(int index) {
		currentIndex = index;
		return this;
	}

	public PlaylistExpander setAdvanceMode(PlaylistAdvanceMode mode) {
		advanceMode = mode;
		return this;
	}

	public PlaylistExpander setShuffleMode(ShuffleMode mode) {
		shuffleMode = mode;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
		return this;
	}

	public PlaylistExpander setDetailActivity(String className) {
		detailActivity = className;
		return this;
	}

	/**
	 * Returns null when a feed cannot be read or the build is cancelled.
	 */
	public Playlist build() {
		state = TaskState.RUNNING;
		ArrayList<AudioItem> list = new ArrayList<AudioItem>(items);
		try {
			for (String[] track : tracks) {
				if (state == TaskState.CANCELLED)
					return null;
				TrackType type = TrackType.fromName(track[3]);
				if (type == TrackType.FEED)
					list.addAll(readFeed(track[0]));
				else
					list.add(new AudioItem(track[0], track[1], track[2], null, null, null, 0, type));
			}
		} catch (IOException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
			return null;
		}
		if (state == TaskState.CANCELLED)
			return null;
		Playlist playlist = new Playlist(id, name, detailActivity, list, advanceMode);
		playlist.setShuffleMode(shuffleMode);
		playlist.setRepeatMode(repeatMode);
		playlist.setCurrentIndex(currentIndex);
		state = TaskState.FINISHED;
		return playlist;
	}

	/**
	 * One podcast track per feed item with an enclosure.
	 */
	private List<AudioItem> readFeed(String url) throws IOException {
		ArrayList<AudioItem> episodes = new ArrayList<AudioItem>();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			InputStream in = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			String album = null;
			String[] fields = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (state == TaskState.CANCELLED)
					break;
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("item".equals(tag)) {
						fields = new String[6];
					} else if ("enclosure".equals(tag) && fields != null) {
						fields[0] = parser.getAttributeValue(null, "url");
					} else if ("title".equals(tag) && fields == null && album == null) {
						album = parser.nextText();
					} else if (fields != null) {
						int index = "title".equals(tag) ? 1 : "description".equals(tag) ? 2
								: "itunes:author".equals(tag) || "author".equals(tag) ? 3
								: "pubDate".equals(tag) ? 4 : "itunes:duration".equals(tag) || "duration".equals(tag) ? 5 : -1;
						if (index != -1)
							fields[index] = parser.nextText().trim();
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
					if (fields[0] != null)
						episodes.add(new AudioItem(fields[0], fields[1], fields[2], fields[3], album, fields[4],
								parseDuration(fields[5]), TrackType.PODCAST));
					fields = null;
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		} finally {
			connection.disconnect();
		}
		return episodes;
	}

	/**
	 * "75", "1:15" or "0:01:15" seconds.
	 */
	private static int parseDuration(String text) {
		int seconds = 0;
		if (text != null) {
			try {
				for (String part : text.split(":"))
					seconds = seconds * 60 + Integer.parseInt(part.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return seconds;
	}

	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isDone() {
		return state == TaskState.FINISHED || state == TaskState.FAILED;
	}
}
