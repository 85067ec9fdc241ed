/*
 * Calls refresh(true) on its RssFeedScreen5 host each time the RefreshCallback fires, and holds no
 * other state.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback5 implements RefreshCallback
{
    final RssFeedScreen5 host;

    RssRefreshCallback5(RssFeedScreen5 host)
    {
        this.host = host;
    }

    @Override
    public void onRefresh()
    {
        host.refresh(true);
    }
}
