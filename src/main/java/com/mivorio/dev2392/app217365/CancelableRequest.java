/*
 * Marker subtype of TrackInfoTask that adds nothing beyond cancel.
 */
package com.mivorio.dev2392.app217365;

public interface CancelableRequest extends TrackInfoTask {
}
