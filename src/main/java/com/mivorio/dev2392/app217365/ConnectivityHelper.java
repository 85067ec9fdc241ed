package com.mivorio.dev2392.app217365;

import android.content.Context;

public final class ConnectivityHelper
{
    public static boolean isOnline(Context paramContext)
    {
        // True exactly when ScreenUtils.isLargeScreen returns false for this context.
        return !ScreenUtils.isLargeScreen(paramContext);
    }
}
