package com.mivorio.dev2392.app217365;

/**
 * Told of Google Analytics' app opt-out flag: true means the user opted out.
 */
interface AnalyticsToggleListener {
    void onToggle(boolean optOut);
}
