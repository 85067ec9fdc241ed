/*
 * Calls refresh(true) on its RssFeedScreen3 host each time the RefreshCallback fires, and holds no
 * other state.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback3 implements RefreshCallback
{
    final RssFeedScreen3 host;

    RssRefreshCallback3(RssFeedScreen3 host)
    {
        this.host = host;
    }

    @Override
    public void onRefresh()
    {
        host.refresh(true);
    }
}
