/*
 * Calls refresh(true) on its RssFeedScreen8 host each time the RefreshCallback fires, and holds no
 * other state.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback8 implements RefreshCallback
{
    final RssFeedScreen8 host;

    RssRefreshCallback8(RssFeedScreen8 host)
    {
        this.host = host;
    }

    @Override
    public void onRefresh()
    {
        host.refresh(true);
    }
}
