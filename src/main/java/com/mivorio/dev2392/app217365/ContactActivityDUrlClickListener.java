/*
 * Click handler that opens the stored URL string through ContactIntents.openUrl for the owning
 * activity.
 */
package com.mivorio.dev2392.app217365;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.Toast;

final class ContactActivityDUrlClickListener implements View.OnClickListener {

    final Contact6977 activity;
	
	final String data;
	
	ContactActivityDUrlClickListener(Contact6977 activity, String data) {
		this.activity = activity;
		
		this.data = data;
	}

    @Override
    public final void onClick(View view) {
    	try {
    		ContactIntents.openUrl(activity, data);
    	} catch (ActivityNotFoundException e) {
    		Toast.makeText(activity, "No application could be found to open the url.", Toast.LENGTH_SHORT).show();
    	}
    }
}
