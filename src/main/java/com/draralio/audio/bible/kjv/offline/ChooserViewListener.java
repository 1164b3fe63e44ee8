/*
 * Routes clicks, long clicks, list item clicks and popup dismissal from one ActivityChooserView to
 * that view's data model. A click on h launches the default activity. A click on f clears o, and a
 * long click on h sets o; both then call access$2500 with p. In the list, o decides whether a row
 * click sets a new default or launches the chosen activity. Any view other than the expected ones
 * throws IllegalArgumentException.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserViewListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    final ActivityChooserView chooserView;

    private ChooserViewListener(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    /**
     * The byte argument is ignored; the call just delegates to the private constructor.
     */
    ChooserViewListener(ActivityChooserView chooserView, byte unused) {
        this(chooserView);
    }

    public void onClick(View viewClicked) {
        // The default activity's index is looked up in the data model and chooseActivity builds
        // the intent for it; a null intent launches nothing.
        if (viewClicked == this.chooserView.h) {
            this.chooserView.b();
            ResolveInfo defaultActivity = this.chooserView.b.getDefaultActivity();
            int defaultActivityIndex = this.chooserView.b.getDataModel().getActivityIndex(defaultActivity);
            Intent launchIntent = this.chooserView.b.getDataModel().chooseActivity(defaultActivityIndex);
            if (launchIntent != null) {
                this.chooserView.s.startActivity(launchIntent);
                return;
            }
            return;
        } else if (viewClicked == this.chooserView.f) {
            // With o cleared, later list clicks launch the chosen activity instead of changing the
            // default.
            this.chooserView.o = false;
            ActivityChooserView.access$2500(this.chooserView, this.chooserView.p);
            return;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onDismiss() {
        // Dismissal is forwarded to n when set, and a is told the sub-UI is no longer visible.
        if (this.chooserView.n != null) {
            this.chooserView.n.onDismiss();
        }
        if (this.chooserView.a != null) {
            this.chooserView.a.subUiVisibilityChanged(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Row type 1 calls access$2500 with Integer.MAX_VALUE, type 0 rows are activities, and any
        // other type throws.
        switch (((ActivityChooserAdapter) adapterView.getAdapter()).getItemViewType(position)) {
            case 1:
                ActivityChooserView.access$2500(this.chooserView, Integer.MAX_VALUE);
                break;
            case 0:
                this.chooserView.b();
                // With o set, a click picks a new default, but position 0 changes nothing and just
                // leaves the switch.
                if (this.chooserView.o) {
                    if (position > 0) {
                        this.chooserView.b.getDataModel().setDefaultActivity(position);
                        return;
                    }
                    break;
                } else {
                    // The default activity is not part of the list unless it is shown.
                    if (!this.chooserView.b.getShowDefaultActivity()) {
                        // For example, with the default hidden, row 0 maps to data model index 1.
                        position++;
                    }
                    Intent launchIntent = this.chooserView.b.getDataModel().chooseActivity(position);
                    if (launchIntent != null) {
                        this.chooserView.s.startActivity(launchIntent);
                        return;
                    }
                    return;
                }
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == this.chooserView.h) {
            // o is set only when b reports items; true is returned either way, so the long click
            // counts as handled.
            if (this.chooserView.b.getCount() > 0) {
                this.chooserView.o = true;
                ActivityChooserView.access$2500(this.chooserView, this.chooserView.p);
            }
            return true;
        }
        throw new IllegalArgumentException();
    }
}
