/*
 * Click handler that shows a place: with a non-empty target it calls showLocation, otherwise
 * showAddress with htmlText turned into plain text.
 */
package com.mivorio.dev2392.app217365;

import android.text.Html;
import android.view.View;

final class ContactActivityAHtmlClickListener implements View.OnClickListener {

    final Contact6974 activity;
	
	final String text;

	final String htmlText;
	
	final String target;
	
	ContactActivityAHtmlClickListener(Contact6974 activity, String text, String htmlText, String target) {
		this.activity = activity;
		
		this.text = text;
		
		this.htmlText = htmlText;
		
		this.target = target;
	}

    @Override
    public final void onClick(View view) {
    	// The title falls back to the plain text of htmlText when text is empty; text and target
    	// must be non-null.
    	String dialogTitle = text.equals("") ? Html.fromHtml(htmlText).toString() : text;
    	if (!target.equals("")) {
    		ContactIntents.showLocation(activity, target, dialogTitle);
    	} else {
    		ContactIntents.showAddress(activity, Html.fromHtml(htmlText).toString(), dialogTitle);
    	}
    }
}
