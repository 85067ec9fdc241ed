/*
 * The two resource arrays are tied together by row position, because the index of a tapped row
 * picks the class name at the same index in R.array.activity_classes.
 */
package com.mivorio.dev2392.app217365;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: lists the screens of R.array.activity_titles and starts the one tapped.
 */
public class Home extends SherlockListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.activity_titles)));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// activity_classes must be at least as long as activity_titles, because a row with no
		// class at its position throws ArrayIndexOutOfBoundsException.
		String name = getResources().getStringArray(R.array.activity_classes)[position];
		if (name.equals("Email5447")) {
			new Email5447().runIntent(this);
		} else {
			startActivity(new Intent().setClassName(this, ActionBarHelper.resolveActivityClass(this, name)));
		}
	}
}
