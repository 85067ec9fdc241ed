/*
 * Click handler that passes its stored data string to ContactIntents.dial for the owning activity
 * and keeps no other state.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class ContactActivityCFirstClickListener implements View.OnClickListener {

    final Contact6976 activity;
	
	final String data;
	
	ContactActivityCFirstClickListener(Contact6976 activity, String data) {
		this.activity = activity;
		
		this.data = data;
	}

    @Override
    public final void onClick(View view) {
    	ContactIntents.dial(activity, data);
    }
}
