/*
 * Fills two int tables once, during class initialization, with each table indexed by a constant's
 * ordinal. Java int arrays start at 0, so any constant that is not listed keeps 0, a value none of
 * the assigned case numbers 1 to 3 uses.
 */
package com.mivorio.dev2392.app217365;

/**
 * Maps enum ordinals to switch case numbers for PlaylistStatus and RepeatMode, so switches do not
 * depend on declaration order.
 */
final class EnumSwitchMaps
{

    static final int $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus[];
    static final int $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode[];

    static 
    {
        // The table is sized from values().length, so every ordinal that exists at run time has a
        // slot.
        $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus = new int[PlaylistStatus.values().length];
        // Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
        // leaves only its own slot at 0 and does not fail the whole class initialization.
        try
        {
            $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
    }
}
