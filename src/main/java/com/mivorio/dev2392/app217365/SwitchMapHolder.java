/*
 * Holds lookup tables that map PlaylistStatus and RepeatMode ordinals to case numbers 1 to 3 for
 * switching on those enums.
 */
package com.mivorio.dev2392.app217365;

final class SwitchMapHolder {
    /**
     * Each array has one slot per enum constant. Slots for constants not listed below stay 0.
     */
    static final /* synthetic */ int[] $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final /* synthetic */ int[] $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode;

    static {
        // NoSuchFieldError is caught for each constant, so a missing constant leaves its slot at 0
        // instead of failing class setup.
        try {
            $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // The RepeatMode table is filled in the same way: OFF gives 1, ONE_TRACK gives 2,
        // ALL_TRACKS gives 3.
        $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
