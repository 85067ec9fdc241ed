/*
 * Calls refresh(true) on its RssFeedScreen2 host each time the RefreshCallback fires, and holds no
 * other state.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback implements RefreshCallback
{
    final RssFeedScreen2 host;

    RssRefreshCallback(RssFeedScreen2 host)
    {
        this.host = host;
    }

    @Override
    public void onRefresh()
    {
        host.refresh(true);
    }
}
