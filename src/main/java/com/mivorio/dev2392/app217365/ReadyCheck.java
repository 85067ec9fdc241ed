/*
 * Single-method interface through which an object reports whether it is ready.
 */
package com.mivorio.dev2392.app217365;

public interface ReadyCheck
{
    boolean isReady();
}
