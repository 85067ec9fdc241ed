/*
 * Empty interface; the wrapper stores one but calls nothing on it.
 */
package com.mivorio.dev2392.app217365;

public interface PlayerCallback {

}
