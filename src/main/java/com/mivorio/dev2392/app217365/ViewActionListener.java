package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Listener for view actions
 *
 */
public interface ViewActionListener
{
	/**
	 * Called for an action that has no view attached.
	 */
	public void onAction();
	
	/**
	 * Called with the view that was acted on.
	 */
	public void onViewAction(View item);
}
