/*
 * A contract that pairs attachTo, taking an Activity and a View, with a separate release call.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.view.View;

public abstract interface ViewBinder {
   public abstract void attachTo(Activity activity, View view);

   public abstract void release();
}
