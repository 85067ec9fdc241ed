/*
 * Calls refresh(true) on its RssFeedScreen9 host each time the RefreshCallback fires, and holds no
 * other state.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback9 implements RefreshCallback
{
    final RssFeedScreen9 host;

    RssRefreshCallback9(RssFeedScreen9 host)
    {
        this.host = host;
    }

    @Override
    public void onRefresh()
    {
        host.refresh(true);
    }
}
