/*
 * Player lifecycle states: stopped, preparing, playing or paused.
 */
package com.mivorio.dev2392.app217365;

enum PlayerState { Stopped, Preparing, Playing, Paused }
