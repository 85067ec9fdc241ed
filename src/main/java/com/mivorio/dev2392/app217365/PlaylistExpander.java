package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
	 * One podcast track per feed item with an audio link (media:content), parsed with the RSS
	 * part's FeedParser.
	 */
	private List<AudioItem> readFeed(String url) throws IOException {
		ArrayList<AudioItem> episodes = new ArrayList<AudioItem>();
		List<Map<String, String>> feedItems;
		try {
			feedItems = new FeedParser(new RssItemRules(true)).load(url).getItems();
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
		for (Map<String, String> fields : feedItems) {
			String audio = fields.get("media_link");
			if (audio != null)
				episodes.add(new AudioItem(audio, fields.get("title"), fields.get("description"), null, null,
						fields.get("pubdate"), parseDuration(fields.get("duration")), TrackType.PODCAST));
		}
		return episodes;
	}

	/**
	 * An itunes:duration, given as [h:]mm:ss or plain seconds, in seconds; 0 when absent or unreadable.
	 */
	private static int parseDuration(String text) {
		int seconds = 0;
		if (text == null)
			return 0;
		try {
			for (String part : text.trim().split(":"))
				seconds = seconds * 60 + Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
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
