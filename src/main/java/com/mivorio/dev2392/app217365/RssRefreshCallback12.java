/*
 * Calls refresh(true) on its RssFeedScreen12 host each time the RefreshCallback fires, and holds
 * no other state.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback12 implements RefreshCallback
{
    final RssFeedScreen12 host;

    RssRefreshCallback12(RssFeedScreen12 host)
    {
        this.host = host;
    }

    @Override
    public void onRefresh()
    {
        host.refresh(true);
    }
}
