/*
 * Swaps a view in its parent for a freshly inflated layout, keeping the same child slot.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Static view replacement utility. */
public final class ViewReplacer {

    /** Replaces container with inflated layout at same position */
    public static View replaceWithLayout(View container, int layoutId) {
        // Returns null and changes nothing when the view is null, no inflater is available, or the
        // view has no parent.
        if (container == null) return null;
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService("layout_inflater");
        if (inflater == null) return null;
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent == null) return null;
        // The index is read before removal. For example, a container at index 2 of 4 children
        // leaves 3 after removal, and adding at 2 puts the new view back in its slot.
        int childIndex = parent.indexOfChild(container);
        parent.removeView(container);
        // Passing false lets the parent supply layout params without attaching, so addView alone
        // decides where the view goes.
        View navBar = inflater.inflate(layoutId, parent, false);
        parent.addView(navBar, childIndex);
        return navBar;
    }
}
