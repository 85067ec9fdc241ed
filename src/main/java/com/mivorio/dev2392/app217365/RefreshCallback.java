package com.mivorio.dev2392.app217365;

/**
 * Asked to reload a feed screen; each RSS screen has its own, called from the refresh item.
 */
interface RefreshCallback {
    void onRefresh();
}
