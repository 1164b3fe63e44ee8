/*
 * An AbstractBanner that never displays: shouldShow, show and bindView all return false and
 * getLayoutId returns 0, so no call on it has any effect.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpHandler extends AbstractBanner
{
  @Override
  protected final boolean bindView(Activity activity, View view)
  {
    return false;
  }

  @Override
  protected final int getLayoutId()
  {
    return 0;
  }

  @Override
  public final boolean show(Activity activity, ViewGroup container, ScrollDirection scrollDirection)
  {
    return false;
  }

  @Override
  protected final boolean shouldShow()
  {
    return false;
  }
}
