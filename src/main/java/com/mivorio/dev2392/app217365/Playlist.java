package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of one podcast, with the track the player is on and the repeat and shuffle modes.
 * It travels in Intents (Parcelable, CREATOR is PlaylistCreator) and is saved as JSON by
 * PlaylistStore. The id is the playlist's path, e.g. "Podcast2994/podcast_playlist_217365_2392_2994",
 * which is also the folder of its bundled assets.
 */
public final class Playlist implements Parcelable {

	public static final Parcelable.Creator CREATOR = new PlaylistCreator();

	private final String id;
	private final String name;
	private final String ownerClassName;
	private final ArrayList<AudioItem> items;
	private final PlaylistAdvanceMode advanceMode;
	private int currentIndex = -1;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, String name, String ownerClassName, List<AudioItem> items, PlaylistAdvanceMode advanceMode) {
		this.id = id;
		this.name = name;
		this.ownerClassName = ownerClassName;
		this.items = new ArrayList<AudioItem>(items);
		this.advanceMode = advanceMode;
	}

	Playlist(Parcel in) {
		id = in.readString();
		name = in.readString();
		ownerClassName = in.readString();
		items = new ArrayList<AudioItem>();
		in.readTypedList(items, AudioItem.CREATOR);
		advanceMode = PlaylistAdvanceMode.valueOf(in.readString());
		currentIndex = in.readInt();
		repeatMode = RepeatMode.valueOf(in.readString());
		shuffleMode = ShuffleMode.valueOf(in.readString());
		playerState = PlayerState.valueOf(in.readString());
	}

	/**
	 * True when one of the track types is a feed, so the playlist has to be expanded by the
	 * playlist manager rather than built from the arrays.
	 */
	static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
		String[] types = context.getResources().getStringArray(typesArrayId);
		String[] files = context.getResources().getStringArray(filesArrayId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.fromName(types[i]) == TrackType.FEED)
				return true;
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The assets folder of bundled tracks.
	 */
	public String getFolder() {
		return id;
	}

	/**
	 * The class name of the episode screen, or "" when the playlist was expanded.
	 */
	public String getOwnerClassName() {
		return ownerClassName == null ? "" : ownerClassName;
	}

	List<AudioItem> getItems() {
		return items;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/**
	 * Null for an index out of range.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getItemUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.isSame(items.get(i), item))
				return i;
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri))
				return i;
		}
		return -1;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Returns false and keeps the current index when the index is out of range; -1 clears it.
	 */
	public boolean setCurrentIndex(int index) {
		if (index != -1 && !isValidIndex(index))
			return false;
		currentIndex = index;
		return true;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public boolean isCurrentIndex(int index) {
		return index != -1 && index == currentIndex;
	}

	public boolean moveToPrevious() {
		if (currentIndex > 0) {
			currentIndex--;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) {
			currentIndex = items.size() - 1;
			return true;
		}
		return false;
	}

	/**
	 * Moves on for the given reason and tells whether there is a track to play. When a track has
	 * finished (AUTOMATIC), ONE_TRACK stays on it, and a MANUAL playlist with repeat OFF stops. At
	 * the end of the list ALL_TRACKS starts again from the first track; otherwise it stops there.
	 */
	public boolean moveToNext(PlaylistAdvanceMode reason) {
		if (items.isEmpty())
			return false;
		if (reason == PlaylistAdvanceMode.AUTOMATIC) {
			if (repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
				return true;
			if (advanceMode == PlaylistAdvanceMode.MANUAL && repeatMode == RepeatMode.OFF)
				return false;
		}
		if (currentIndex < items.size() - 1) {
			currentIndex++;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
			return true;
		}
		return false;
	}

	/**
	 * The same podcast: the ids are equal.
	 */
	public boolean isSamePlaylist(Playlist other) {
		return other != null && id.equals(other.id);
	}

	/**
	 * The same podcast with the same tracks in the same order.
	 */
	public boolean matches(Playlist other) {
		if (!isSamePlaylist(other) || other.size() != size())
			return false;
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSame(items.get(i), other.items.get(i)))
				return false;
		}
		return true;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState state) {
		playerState = state;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	public ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	public void setShuffleMode(ShuffleMode mode) {
		shuffleMode = mode;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("name", name);
		json.putOpt("owner", ownerClassName);
		json.put("advanceMode", advanceMode.name());
		json.put("currentIndex", currentIndex);
		json.put("repeatMode", repeatMode.name());
		json.put("shuffleMode", shuffleMode.name());
		JSONArray array = new JSONArray();
		for (AudioItem item : items)
			array.put(item.toJson());
		json.put("items", array);
		return json;
	}

	static Playlist fromJson(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("items");
		ArrayList<AudioItem> list = new ArrayList<AudioItem>();
		for (int i = 0; i < array.length(); i++)
			list.add(AudioItem.fromJson(array.getJSONObject(i)));
		Playlist playlist = new Playlist(json.getString("id"), json.optString("name"), json.optString("owner", null),
				list, PlaylistAdvanceMode.valueOf(json.optString("advanceMode", "MANUAL")));
		playlist.setCurrentIndex(json.optInt("currentIndex", -1));
		playlist.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", "OFF"));
		playlist.shuffleMode = ShuffleMode.valueOf(json.optString("shuffleMode", "SEQUENTIAL"));
		return playlist;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(ownerClassName);
		out.writeTypedList(items);
		out.writeString(advanceMode.name());
		out.writeInt(currentIndex);
		out.writeString(repeatMode.name());
		out.writeString(shuffleMode.name());
		out.writeString(playerState.name());
	}
}
