/*
 * Maps PlaylistStatus and RepeatMode constants to fixed case numbers through arrays indexed by
 * ordinal. ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3, and OFF, ONE_TRACK
 * and ALL_TRACKS map to 1, 2 and 3. A constant missing at run time raises NoSuchFieldError, which
 * is caught, so its entry stays 0. Any other constant also reads 0.
 */
package com.mivorio.dev2392.app217365;

final class PlayerSwitchMap
{
    static final int[] $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode;

    static {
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
