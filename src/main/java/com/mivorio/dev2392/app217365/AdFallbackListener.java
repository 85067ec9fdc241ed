/*
 * Acts as both a click handler that opens a fixed web address and a callback for ad load results.
 * On success it records an analytics hit and calls the listener's onAction. On failure it hides
 * the child view with the stored id inside the held view, passes the held view to the listener's
 * onViewAction, and then records the failure. The view and the listener are both held weakly, so
 * either may be gone by the time a callback arrives, and the step that needs it is then skipped.
 */
package com.mivorio.dev2392.app217365;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.ads.c_2;

import java.lang.ref.WeakReference;

/** Click listener that opens a web page, and ad listener that hides the ad view
 and notifies the fallback listener when no ad is received */
public final class AdFallbackListener implements View.OnClickListener, c_2 {
    /**
     * Weak so that this listener does not keep the view alive; a cleared reference makes the
     * failure path skip hiding and notifying.
     */
    final WeakReference viewRef;
	final int flags;
	final int viewId;
	final WeakReference listenerRef;
    
    public AdFallbackListener(View view, int id, ViewActionListener listener) {
    	this.viewRef = new WeakReference(view);
    	this.flags = 0;
    	this.viewId = id;
		new StringBuilder("adFallbackHandler ").append(listener==null?"":"!").append("= null").toString();
		this.listenerRef = new WeakReference(listener);
    }
    

    /** ad received */
    @Override
    public final void a() {
		Analytics.trackAdMobReceived();
        ViewActionListener listener = (ViewActionListener)listenerRef.get();
		if (listener != null) {
			listener.onAction();
		}
    }
    
    /** no ad received */
    @Override
    public final void a(com.google.ads.e error) {
        String action = "onFailedToReceiveAd error"+error;
        // The constructor always sets viewRef, so only a cleared reference gives null here.
        View view = (viewRef!=null)?(View)viewRef.get() :null;
		if (view != null) {
			View adView = view.findViewById(viewId);
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
            ViewActionListener listener = (ViewActionListener)listenerRef.get();
			if (listener != null) {
				listener.onViewAction(view);
			}			
		}
		// Runs whether or not the view was still reachable, so every failure is counted.
		Analytics.trackAdMobFailed();
    }
    /** ad screen presented */
    @Override
    public final void b() {
		Analytics.trackAdMobClick();
    }
    @Override
    public final void onClick(View v) {
        Context context = v.getContext();
        // A device with no app able to open the address gets a short toast instead of a crash.
        if (context!=null) try {
			ContactIntents.openUrl(context, "http://www.appmaker.example");
        } catch (ActivityNotFoundException e) {
			Toast.makeText(context, "Error loading URL", Toast.LENGTH_SHORT).show();
        }
    }
}
