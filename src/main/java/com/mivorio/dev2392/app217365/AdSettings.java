package com.mivorio.dev2392.app217365;

/**
 * Ad settings holder; no setting is read yet.
 */
public final class AdSettings {
}
