/*
 * Scrolls the given scroll view vertically to the activity's stored trackInfoScrollY offset, with
 * the horizontal position fixed at 0.
 */
package com.mivorio.dev2392.app217365;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
   final Podcast3005 activity;
   final ScrollView scrollView;

   ScrollToOffsetRunnable(Podcast3005 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
