/*
 * Binding callbacks that pass the AudioCacheService instance to the owning AudioService. On
 * connect, the binder is cast to ServiceBinder and its service is stored with connected set true.
 * On disconnect, both are cleared, so callers must check connected or null before using
 * cacheService.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
* Callbacks for binding the AudioService to the AudioCacheService.
*/
final class AudioServiceConnection implements ServiceConnection {
	
	final AudioService service;
	
	AudioServiceConnection(AudioService service) {
		this.service = service;
	}

    @Override
    public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        // cast the IBinder and get the AudioCacheService instance
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        service.cacheService = (AudioCacheService) binder.getService();
        service.connected = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        service.connected = false;
        service.cacheService = null;
    }
    
}
