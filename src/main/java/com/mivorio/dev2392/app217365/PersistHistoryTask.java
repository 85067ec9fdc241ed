/*
 * Copies historicalRecords while holding model.lock and then writes the copy to XML outside the
 * lock, so the file is written without holding it, and records added in the meantime are left for
 * a later run.
 */
package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of the model's history to its private file, oldest record first:
 * {@code <historical-records><historical-record activity="pkg/cls" time="ms" weight="1.0"/>...}.
 * LoadHistoryTask reads it back.
 */
final class PersistHistoryTask implements Runnable {

	/**
	 * These names make up the file format, and LoadHistoryTask parses the file with the same
	 * constants.
	 */
	static final String TAG_HISTORICAL_RECORDS = "historical-records";
	static final String TAG_HISTORICAL_RECORD = "historical-record";
	static final String ATTRIBUTE_ACTIVITY = "activity";
	static final String ATTRIBUTE_TIME = "time";
	static final String ATTRIBUTE_WEIGHT = "weight";

	final ActivityPickerModel model;

	PersistHistoryTask(ActivityPickerModel model) {
		this.model = model;
	}

	@Override
	public void run() {
		final List<HistoricalRecord> records;
		synchronized (model.lock) {
			records = new ArrayList<HistoricalRecord>(model.historicalRecords);
		}
		OutputStream out = null;
		try {
			// MODE_PRIVATE without MODE_APPEND replaces the earlier file, so each run writes the
			// whole history.
			out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
			final XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, TAG_HISTORICAL_RECORDS);
			for (HistoricalRecord record : records) {
				serializer.startTag(null, TAG_HISTORICAL_RECORD);
				// flattenToString gives "package/class", which ComponentName.unflattenFromString
				// turns back into the activity when the file is loaded.
				serializer.attribute(null, ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
				serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(record.time));
				// String.valueOf of a float parses back to the same value, so
				// HistoricalRecord.equals still matches the reloaded record and LoadHistoryTask
				// skips it as a duplicate.
				serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
				serializer.endTag(null, TAG_HISTORICAL_RECORD);
			}
			serializer.endTag(null, TAG_HISTORICAL_RECORDS);
			serializer.endDocument();
		} catch (IOException e) {
			Log.e(ActivityPickerModel.TAG, "Could not write " + model.historyFileName, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
