/*
 * Maps the ordinals of two enums to fixed case numbers 1 to 3 for use in switches; any other
 * constant keeps 0.
 */
package com.mivorio.dev2392.app217365;

final class PlaybackSwitchMap {

   static final int[] playlistStatusOrdinals = new int[PlaylistStatus.values().length];
   static final int[] repeatModeOrdinals;


   static {
      // Each entry is set in its own try block. A constant missing at run time then raises
      // NoSuchFieldError only for that slot, which stays 0, instead of failing class
      // initialisation.
      try {
         playlistStatusOrdinals[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         playlistStatusOrdinals[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         playlistStatusOrdinals[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      repeatModeOrdinals = new int[RepeatMode.values().length];

      try {
         repeatModeOrdinals[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         repeatModeOrdinals[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         repeatModeOrdinals[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
         ;
      }
   }
}
