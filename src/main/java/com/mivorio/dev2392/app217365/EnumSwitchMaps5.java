/*
 * Builds two lookup tables, filled once when the class is first used, that turn enum ordinals into
 * small case numbers: one for the PlaylistStatus error states and one for the RepeatMode values.
 */
package com.mivorio.dev2392.app217365;

final class EnumSwitchMaps5
{
	/**
	 * Any slot not assigned below stays 0. So ERROR_SAVING maps to 1, ERROR_LOADING to 2,
	 * ERROR_EXPANDING to 3 and every other status to 0.
	 */
	static final int[] errorStateIndices = new int[PlaylistStatus.values().length];
	static final int[] repeatModeIndices;

	static 
	{
		// Each assignment has its own try, so a constant missing from the loaded enum leaves only
		// its own slot at 0 and the rest of the table still fills.
		try 
		{
			errorStateIndices[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
    	catch (NoSuchFieldError e)
    	{
    	}

	    try
	    {
	    	errorStateIndices[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
	    } 
	    catch (NoSuchFieldError e)
	    {
	    }
	    
	    try
	    {
	    	errorStateIndices[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
	    }
	    catch (NoSuchFieldError e)
	    {
	    }

	    repeatModeIndices = new int[RepeatMode.values().length];

	    try
	    {
	    	repeatModeIndices[RepeatMode.OFF.ordinal()] = 1;
	    }
	    catch (NoSuchFieldError e)
	    {
	    }

	    try
	    {
	    	repeatModeIndices[RepeatMode.ONE_TRACK.ordinal()] = 2;
	    }
	    catch (NoSuchFieldError e)
	    {
	    }

	    try
	    {
	    	repeatModeIndices[RepeatMode.ALL_TRACKS.ordinal()] = 3;
	    }
	    catch (NoSuchFieldError e)
	    {
	    }
	}
}
