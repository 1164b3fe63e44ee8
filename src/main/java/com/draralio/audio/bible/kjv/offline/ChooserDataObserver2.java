/*
 * Forwards data-set change notifications to the ActivityChooserView it was built with, calling
 * that view's access$2800 hook after the base onChanged has run.
 */
package com.draralio.audio.bible.kjv.offline;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver
{

    ChooserDataObserver2(ActivityChooserView activitychooserview)
    {
    	super();
        view = activitychooserview;
    }

    @Override
    public final void onChanged()
    {
        super.onChanged();
        ActivityChooserView.access$2800(view);
    }

    final ActivityChooserView view;
}
