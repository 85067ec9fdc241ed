/*
 * An immutable track record that is passed between components as a Parcel and stored as JSON.
 * Equality goes by uri alone, through isSame. TrackType decides whether an item is downloadable,
 * local or an asset.
 */
package com.mivorio.dev2392.app217365;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track of a playlist. The uri is its key: the cache, the player and the FROM_URI extras all
 * use it. The duration is in seconds.
 */
public final class AudioItem implements Parcelable {

	/**
	 * Shared sentinel with a PODCAST type, zero duration and null optional fields.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", null, null, null, null, 0, TrackType.PODCAST);

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Arguments are read in the same order writeToParcel writes them; the type travels as
			// its enum name.
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readInt(), TrackType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	private final String uri;
	private final String title;
	private final String description;
	private final String artist;
	private final String album;
	private final String pubDate;
	private final int duration;
	private final TrackType trackType;

	AudioItem(String uri, String title, String description, String artist, String album, String pubDate,
			int duration, TrackType trackType) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.artist = artist;
		this.album = album;
		this.pubDate = pubDate;
		this.duration = duration;
		this.trackType = trackType;
	}

	/**
	 * A sentinel that no playlist item matches.
	 */
	public static AudioItem empty() {
		return EMPTY;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	/**
	 * The feed's date text (RFC 822), read with DateParser.parse.
	 */
	public String getPubDate() {
		return pubDate;
	}

	public int getDuration() {
		return duration;
	}

	public TrackType getTrackType() {
		return trackType;
	}

	/**
	 * An episode that can be streamed or downloaded into the cache.
	 */
	public boolean isDownloadable() {
		return trackType == TrackType.PODCAST;
	}

	public boolean isLocal() {
		return trackType == TrackType.FILE;
	}

	public boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	public boolean isLiveStream() {
		return trackType.isLiveStream();
	}

	public boolean isSameItem(AudioItem other) {
		return isSame(this, other);
	}

	/**
	 * Two items are the same when their uris are equal; null matches nothing.
	 */
	public static boolean isSame(AudioItem a, AudioItem b) {
		// The check runs on a's uri, so a null uri on a never matches, even if b's uri is also
		// null.
		return a != null && b != null && a.uri != null && a.uri.equals(b.uri);
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uri", uri);
		json.put("title", title);
		// putOpt leaves a null field out of the object, so fromJson's null default restores it.
		json.putOpt("description", description);
		json.putOpt("artist", artist);
		json.putOpt("album", album);
		json.putOpt("pubDate", pubDate);
		json.put("duration", duration);
		json.put("type", trackType.name());
		return json;
	}

	static AudioItem fromJson(JSONObject json) {
		// A missing uri or title becomes an empty string through optString, a missing optional
		// field becomes null, and a missing duration becomes 0.
		return new AudioItem(json.optString("uri"), json.optString("title"), json.optString("description", null),
				json.optString("artist", null), json.optString("album", null), json.optString("pubDate", null),
				json.optInt("duration"), TrackType.fromName(json.optString("type")));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(pubDate);
		out.writeInt(duration);
		// Written last, matching the read order in CREATOR.
		out.writeString(trackType.name());
	}
}
