/*
 * Calls refresh(true) on its RssFeedScreen6 host each time the RefreshCallback fires, and holds no
 * other state.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback6 implements RefreshCallback
{
    final RssFeedScreen6 host;

    RssRefreshCallback6(RssFeedScreen6 host)
    {
        this.host = host;
    }

    @Override
    public void onRefresh()
    {
        host.refresh(true);
    }
}
