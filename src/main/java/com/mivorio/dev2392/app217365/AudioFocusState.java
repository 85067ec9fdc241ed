/*
 * Audio focus levels: none, none but ducking allowed, or focused.
 */
package com.mivorio.dev2392.app217365;

enum AudioFocusState { NoFocusNoDuck, NoFocusCanDuck, Focused }
