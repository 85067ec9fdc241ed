package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the history file that PersistHistoryTask writes into the model. The records read are
 * older than any choice made since the start, so they go in front of them; ones the model
 * already holds are skipped. The model is then trimmed and re-sorted on its handler's thread. No
 * file means nothing has been chosen yet.
 */
final class LoadHistoryTask implements Runnable {

	final ActivityPickerModel model;

	LoadHistoryTask(ActivityPickerModel model) {
		this.model = model;
	}

	@Override
	public void run() {
		final List<HistoricalRecord> readRecords = new ArrayList<HistoricalRecord>();
		InputStream in = null;
		try {
			in = model.context.openFileInput(model.historyFileName);
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && PersistHistoryTask.TAG_HISTORICAL_RECORD.equals(parser.getName())) {
					readRecords.add(new HistoricalRecord(
							ComponentName.unflattenFromString(parser.getAttributeValue(null, PersistHistoryTask.ATTRIBUTE_ACTIVITY)),
							Long.parseLong(parser.getAttributeValue(null, PersistHistoryTask.ATTRIBUTE_TIME)),
							Float.parseFloat(parser.getAttributeValue(null, PersistHistoryTask.ATTRIBUTE_WEIGHT))));
				}
			}
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			Log.e(ActivityPickerModel.TAG, "Could not read " + model.historyFileName, e);
			return;
		} catch (XmlPullParserException e) {
			Log.e(ActivityPickerModel.TAG, "Could not read " + model.historyFileName, e);
			return;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		synchronized (model.lock) {
			readRecords.removeAll(model.historicalRecords);
			model.historicalRecords.addAll(0, readRecords);
			model.trimHistory();
		}
		model.handler.post(new Runnable() {
			@Override
			public void run() {
				model.sortActivities();
			}
		});
	}
}
