/*
 * Decides from the display height in pixels whether a screen counts as large.
 */
package com.mivorio.dev2392.app217365;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils
{

	/**
	 * Activities read the default display, and other contexts use their resource metrics. A null
	 * context or null metrics gives true; otherwise heights above 500 pixels count, so 800 gives
	 * true and 480 gives false.
	 */
	public static boolean isLargeScreen(Context context)
	{
		DisplayMetrics metrics = new DisplayMetrics();

		if (context != null)
		{
			if (context instanceof Activity)
			{
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			}
			else
			{
				Resources resources = context.getResources();

				metrics = new DisplayMetrics();

				if (resources != null)
				{

					metrics = resources.getDisplayMetrics();
				}
	
			}
		}

		if ((context == null) || (metrics == null))
		{
			return true;
		}
	
		if (metrics.heightPixels > 500)
		{
			return true;
		}
	

		return false;	
	}
}
