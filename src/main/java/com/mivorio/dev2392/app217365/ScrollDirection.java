/*
 * Lists the three scroll directions: none, down and up.
 */
package com.mivorio.dev2392.app217365;

public enum ScrollDirection {

   NONE,
   DOWN,
   UP
}
