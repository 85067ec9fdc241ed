/*
 * Calls refresh(true) on its RssFeedScreen11 host each time the RefreshCallback fires, and holds
 * no other state.
 */
package com.mivorio.dev2392.app217365;

final class RssRefreshCallback11 implements RefreshCallback
{
    final RssFeedScreen11 host;

    RssRefreshCallback11(RssFeedScreen11 host)
    {
        this.host = host;
    }

    @Override
    public void onRefresh()
    {
        host.refresh(true);
    }
}
