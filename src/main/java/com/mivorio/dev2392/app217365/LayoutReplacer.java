/*
 * Replaces a view in its parent with a view inflated from a layout resource at the same child
 * position, and returns the new view, or null when the view is null or no inflater service is
 * found.
 */
package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutReplacer {
    // Swaps the view for a freshly inflated layout at the same position in its parent
    public static View replaceWithLayout(View view, int replacementLayoutId) {
        if (view != null) {
            Context context = view.getContext();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                ViewGroup parentViewGroup = (ViewGroup)view.getParent();
                // The index is read before removeView shifts later children down, so adding at it
                // restores the slot: a view at index 2 of 4 is replaced at index 2.
                int index = parentViewGroup.indexOfChild(view);
                parentViewGroup.removeView(view);
                // attachToRoot is false, so the parent only supplies layout params and addView
                // below does the one insertion.
                View replacementView = inflater.inflate(replacementLayoutId, parentViewGroup, false);
                parentViewGroup.addView(replacementView, index);
                return replacementView;
            }
        }
        return null;
    }
}
