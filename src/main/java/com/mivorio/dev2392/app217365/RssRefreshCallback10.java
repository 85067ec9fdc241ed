/*
 * Calls refresh(true) on its RssFeedScreen10 host each time the RefreshCallback fires, and holds
 * no other state.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback10 implements RefreshCallback
{
    final RssFeedScreen10 host;

    RssRefreshCallback10(RssFeedScreen10 host)
    {
        this.host = host;
    }

    @Override
    public void onRefresh()
    {
        host.refresh(true);
    }
}
