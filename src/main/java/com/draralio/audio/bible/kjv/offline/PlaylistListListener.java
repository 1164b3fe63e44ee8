/*
 * Callback interface that hands an implementer two List arguments at once.
 */
package com.draralio.audio.bible.kjv.offline;

import java.util.List;

public interface PlaylistListListener
{

    public abstract void onListsChanged(List list, List otherList);
}
