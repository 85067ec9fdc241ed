/*
 * Calls refresh(true) on its RssFeedScreen7 host each time the RefreshCallback fires, and holds no
 * other state.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback7 implements RefreshCallback
{
    final RssFeedScreen7 host;

    RssRefreshCallback7(RssFeedScreen7 host)
    {
        this.host = host;
    }

    @Override
    public void onRefresh()
    {
        host.refresh(true);
    }
}
