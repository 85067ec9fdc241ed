/*
 * Lookup tables that map PlaylistStatus and RepeatMode constants, by ordinal, to the case numbers
 * 1 to 3 used by switch statements on those enums. Each array is sized by its enum's constant
 * count at run time, and constants not listed stay 0.
 */
package com.mivorio.dev2392.app217365;

final class PlaybackStateSwitchMaps
{
    static final int[] $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode;

    static
    {
        // Each assignment has its own try block. A constant missing at run time raises
        // NoSuchFieldError, which is swallowed, so only that entry stays 0 while the rest are
        // still filled.
        try
        {
            $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        // The RepeatMode table is created here, after the PlaylistStatus entries, rather than at
        // its declaration. OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored)
        {
        }
    }
}
