/*
 * Stand-in for the app's analytics service: no analytics network is linked, so nothing is recorded.
 */
package com.draralio.audio.bible.kjv.offline;

final class Analytics {

    private Analytics() {
    }

    static void recordAboutView() {
    }
}
