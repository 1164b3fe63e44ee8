/*
 * Runs expandPlaylist and then refreshCache on the loader's owner, always in that order.
 */
package com.draralio.audio.bible.kjv.offline;

final class RefreshCacheRunnable implements Runnable {
    final HistoryLoader     loader;

    RefreshCacheRunnable( HistoryLoader historyloader ) {
        loader = historyloader;
    }

    @Override
    public final void run() {
        loader.owner.expandPlaylist();
        loader.owner.refreshCache();
    }
}
