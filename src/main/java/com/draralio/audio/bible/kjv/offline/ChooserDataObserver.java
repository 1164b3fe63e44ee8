/*
 * Relays data changes to the chooser view: after the base call, each onChanged and onInvalidated
 * is passed on to chooserView.b through notifyDataSetChanged or notifyDataSetInvalidated.
 */
package com.draralio.audio.bible.kjv.offline;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    ChooserDataObserver(ActivityChooserView view) {
        this.chooserView = view;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        this.chooserView.b.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        this.chooserView.b.notifyDataSetInvalidated();
    }
}
