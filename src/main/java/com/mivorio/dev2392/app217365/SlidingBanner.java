package com.mivorio.dev2392.app217365;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Base for a banner either added to a parent or inflated into a ViewStub. Subclasses supply the
 * layout, the stub, the availability check and the post-inflation setup.
 */
public abstract class SlidingBanner {

    boolean shown = false;
    ViewActionListener host;

    public SlidingBanner() {
    }

    /**
     * Returns null when the banner is unavailable, the inflater is null or nothing is inflated.
     * The result of onInflated is ignored here.
     */
    public View inflate(LayoutInflater layoutInflater){
        int id = getLayoutId();
        View view = null;

        if (isAvailable() && layoutInflater != null){
            //inflate the banner view from layout ID
            view = layoutInflater.inflate(id, null);

            if (view != null) {
                onInflated(view);
            }
        }

        return view;
    }

    protected abstract boolean isAvailable();

    /**
     * Returns true only on a large screen, with the stub present and onInflated accepting the
     * view. In every other case where the stub exists, the stub is hidden.
     */
    public boolean inflateInto(Activity activity){
        boolean success = false;

        if (!isAvailable() || activity == null){
            return success;
        }

        ViewStub stub = (ViewStub) activity.findViewById(getStubId());

        if (activity != null && stub != null) {
            boolean isLargeScreen = ScreenUtils.isLargeScreen(activity);

            //inflate the banner layout only on large screens
            if (isLargeScreen) {
                //set the minimum height for the banner container view based on device resolution
                float minHeight = (activity != null) ? 50.0f * activity.getResources().getDisplayMetrics().density : 50;
                // Converts 50dp to pixels, rounding to the nearest pixel: density 1.5 gives 75.5,
                // which truncates to 75; density 2.0 gives 100.
                int minHeightScaled = (int)(minHeight + 0.5f);

                stub.setLayoutResource(getLayoutId());
                stub.setInflatedId(-1); //this view need not have an ID
                View inflatedView = stub.inflate();

                if (inflatedView != null) {
                    if (minHeightScaled > 0) {
                        inflatedView.setMinimumHeight(minHeightScaled);
                    }
                    success = onInflated(inflatedView);
                }
            }

            //hide the entire view stub if its contents could not be inflated (or are not suitable for the device)
            if (!success) {
                stub.setVisibility(View.GONE);
            }
        }

        return success;
    }

    //if this slider is ready for display, add it to the given container
    public boolean show(Activity activity, ViewGroup parent, ScrollDirection dir){
        // True once the view is added, even offline or when no slide is scheduled.
        boolean success = false;

        if (activity != null && parent != null) {
            View view = inflate(activity.getLayoutInflater());

            if (view != null) {
                parent.addView(view);

                switch (dir){
                    case DOWN:
                        if (ConnectivityHelper.isOnline(activity)) {
                            // The Handler posts to the calling thread's Looper, so show must run
                            // on a thread that has one.
                            Handler slideAdTimer = new Handler();

                            // Moves the view down by its own height over 500 ms with an
                            // accelerating curve, starting 20 s after show.
                            TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,        //p1: type, p2: fromXDelta
                                    Animation.RELATIVE_TO_SELF, 0.0f,   //p3: toXDelta
                                    Animation.RELATIVE_TO_SELF, 0.0f,   //p4: fromYDelta
                                    Animation.RELATIVE_TO_SELF, 1.0f);  //p5: toYDelta

                            slide.setDuration(500);
                            slide.setInterpolator(new AccelerateInterpolator(1));
                            slide.setAnimationListener(new AnimationEndListener(view));

                            //start the slide animation after a delay
                            slideAdTimer.postDelayed(new AnimationStarter(view, slide), 20000);
                            success = true;
                        }
                        break;
                    case UP:
                        if (ConnectivityHelper.isOnline(activity)) {
                            Handler slideAdTimer = new Handler();

                            // A toYDelta of -1.0 moves the view up by its own height.
                            TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,        //p1: type, p2: fromXDelta
                                                                                          Animation.RELATIVE_TO_SELF, 0.0f,   //p3: toXDelta
                                                                                          Animation.RELATIVE_TO_SELF, 0.0f,   //p4: fromYDelta
                                                                                          Animation.RELATIVE_TO_SELF, -1.0f); //p5: toYDelta

                            slide.setDuration(500);
                            slide.setInterpolator(new AccelerateInterpolator(1));
                            slide.setAnimationListener(new AnimationEndListener(view));

                            //start the slide animation after a delay
                            slideAdTimer.postDelayed(new AnimationStarter(view, slide), 20000);
                        }
                        break;
                    case NONE:
                        break;
                }

                success = true;
            }
        }

        return success;
    }

    protected abstract boolean onInflated(View view);

    protected abstract int getLayoutId();

    protected abstract int getStubId();

    protected void onAttached(Activity activity) {

    }
}
