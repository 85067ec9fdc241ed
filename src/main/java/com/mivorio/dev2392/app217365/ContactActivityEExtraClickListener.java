/*
 * Click handler that passes the stored data string to ContactIntents.sendEmail for the owning
 * activity, with two empty strings.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class ContactActivityEExtraClickListener implements View.OnClickListener {

    final Contact6978 activity;
	
	final String data;
	
	ContactActivityEExtraClickListener(Contact6978 activity, String data) {
		this.activity = activity;
		
		this.data = data;
	}

    @Override
    public final void onClick(View view) {
    	ContactIntents.sendEmail(activity, data, "", "");
    }
}
