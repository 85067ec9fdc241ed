/*
 * Reads the audio item, assets folder and ringtone type from intent extras named under PREFIX,
 * then picks the public folder for that type and copies the audio there under the last segment of
 * its uri. It adds the copy to the MediaStore, flagged for that type only, and makes it the
 * default sound of that type. Any IOException or RuntimeException along the way turns the reply
 * into ERROR. Either way, exactly one broadcast is sent, named PREFIX plus the result. Runs on the
 * IntentService worker thread, one intent at a time.
 */
package com.mivorio.dev2392.app217365;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes an audio item the default ringtone, notification or alarm sound: copies it (from the
 * assets folder AUDIO_FOLDER, a file, or its URL) to the matching public folder, adds it to the
 * MediaStore and sets it. Answers with SetRingtoneService.RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

	/**
	 * Shared by the extra keys and the reply actions, so senders and receivers must build their
	 * names from this same string.
	 */
	private static final String PREFIX = "com.mivorio.dev2392.app217365.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// An intent without a type is handled as a ringtone.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String result = "RINGTONE_SET";
		try {
			// Any type other than alarm or notification, including unknown values, goes to the
			// ringtones folder.
			String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: Environment.DIRECTORY_RINGTONES;
			File dir = Environment.getExternalStoragePublicDirectory(directory);
			// The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
			// below fails and the reply is ERROR.
			dir.mkdirs();
			String uri = item.getUri();
			// Keeps only the text after the last '/', so "a/b/tone.mp3" gives "tone.mp3" and a uri
			// without '/' is used whole; an earlier copy with that name is overwritten.
			File file = new File(dir, uri.substring(uri.lastIndexOf('/') + 1));
			// Any uri starting with "http", so https as well, is fetched over the network; other
			// non-asset uris are opened as local paths.
			InputStream in = item.isAsset() ? getAssets().open(folder + "/" + uri)
					: uri.startsWith("http") ? new URL(uri).openStream() : new FileInputStream(uri);
			OutputStream out;
			try {
				out = new FileOutputStream(file);
			} catch (IOException e) {
				// The finally block below is not reached yet, so the input must be closed here.
				in.close();
				throw e;
			}
			try {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1.
				for (int n; (n = in.read(buffer)) != -1;)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// For the three known types, exactly one of these flags is true.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			Uri content = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			// A null insert result is raised as an IOException, so it takes the same ERROR path as
			// a failed copy.
			if (content == null)
				throw new IOException("Unable to add " + file + " to the media store");
			RingtoneManager.setActualDefaultRingtoneUri(this, type, content);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			result = "ERROR";
		}
		// The action is PREFIX + "RINGTONE_SET" or PREFIX + "ERROR"; the default category lets
		// receivers with intent filters match it.
		Intent reply = new Intent(PREFIX + result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(reply);
	}
}
