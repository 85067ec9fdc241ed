/*
 * Holds two static lookup tables, built once when the class loads. Switches on PlaylistStatus and
 * RepeatMode use them to turn a constant into a case number.
 */
package com.mivorio.dev2392.app217365;

/**
 * Tables mapping enum ordinals to case numbers 1 to 3 for switches on PlaylistStatus and RepeatMode.
 * Ordinals that are not set stay 0.
 */
final class EnumSwitchMaps2 {
  /**
   * Sized by the current enum length, so every ordinal has a slot.
   */
  static final int[] $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode;

  static {
    try {
      // Each entry sits in its own try block, so a missing constant skips only that entry and the
      // rest are still filled.
      $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (final NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (final NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$mivorio$dev2392$app217365$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (final NoSuchFieldError ignored) {}
    // This table is allocated inside the static block, after the PlaylistStatus entries.
    $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (final NoSuchFieldError ignored) {}
    try {
      // Example: the slot at ONE_TRACK's ordinal becomes 2, so a switch on ONE_TRACK takes case 2.
      $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (final NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$mivorio$dev2392$app217365$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (final NoSuchFieldError ignored) {}
  }
}
