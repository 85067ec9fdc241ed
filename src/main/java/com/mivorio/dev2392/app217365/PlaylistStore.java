package com.mivorio.dev2392.app217365;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes one playlist as JSON in the app's private files, with the time it was saved.
 * A playlist manager loads with load(..) then getPlaylist(..), and saves with save(..). Setting
 * state to CANCELLED stops a load before the playlist is made.
 */
public final class PlaylistStore {

	/**
	 * When the file was saved, in milliseconds since 1970.
	 */
	long timestamp;
	volatile TaskState state = TaskState.PENDING;
	private Playlist playlist;
	private JSONObject json;

	public PlaylistStore() {
	}

	public PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Throws FileNotFoundException when nothing was saved under that name.
	 */
	public void load(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		json = null;
		InputStream in;
		try {
			in = context.openFileInput(filename);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;)
				bytes.write(buffer, 0, n);
			json = new JSONObject(bytes.toString("UTF-8"));
			timestamp = json.getLong("timestamp");
			if (state != TaskState.CANCELLED)
				state = TaskState.FINISHED;
		} catch (JSONException e) {
			json = null;
			state = TaskState.FAILED;
			throw new IOException("Invalid playlist file " + filename + ": " + e.getMessage());
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		} finally {
			in.close();
		}
	}

	/**
	 * The playlist read by load, or null when the load failed or was cancelled.
	 */
	public Playlist getPlaylist(Context context) throws IOException {
		if (json == null || state == TaskState.CANCELLED)
			return null;
		try {
			return Playlist.fromJson(json.getJSONObject("playlist"));
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Invalid playlist: " + e.getMessage());
		}
	}

	public void save(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			JSONObject out = new JSONObject();
			timestamp = System.currentTimeMillis();
			out.put("timestamp", timestamp);
			out.put("playlist", playlist.toJson());
			OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				stream.write(out.toString().getBytes("UTF-8"));
			} finally {
				stream.close();
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e.getMessage());
		} catch (FileNotFoundException e) {
			state = TaskState.FAILED;
			throw e;
		}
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

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}
}
