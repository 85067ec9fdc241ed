/*
 * Calls refresh(true) on its RssFeedScreen4 host each time the RefreshCallback fires, and holds no
 * other state.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback4 implements RefreshCallback
{
    final RssFeedScreen4 host;

    RssRefreshCallback4(RssFeedScreen4 host)
    {
        this.host = host;
    }

    @Override
    public void onRefresh()
    {
        host.refresh(true);
    }
}
