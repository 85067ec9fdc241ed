/*
 * Fills two static tables, once at class load, that map enum ordinals to case numbers 1 to 3; any
 * ordinal not assigned keeps the array default of 0.
 */
package com.mivorio.dev2392.app217365;

/**
 * Maps enum values for switch statements
 * 
 */
final class EnumSwitchMaps3
{
	/**
	 * Sized from values() so every PlaylistStatus ordinal is a valid index.
	 */
	static final int[] errorTypeMap = new int[PlaylistStatus.values().length];
	
	static final int[] repeatModeMap;
	
	static
	{
		// A NoSuchFieldError is swallowed so that a missing constant leaves its slot at 0 rather
		// than failing class initialization.
		try
		{
			errorTypeMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		
		try
		{
			errorTypeMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		
		try
		{
			errorTypeMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) { }
		
		// The number depends on the constant, not its position; for example, ALL_TRACKS maps to 3
		// whatever its ordinal.
		repeatModeMap = new int[RepeatMode.values().length];
		
		try
		{
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		
		try
		{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		
		try
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) { }
	}
}
