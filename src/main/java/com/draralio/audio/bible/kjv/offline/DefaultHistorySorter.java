/*
 * Ranks candidate activities by usage history. Each call zeroes their weights, adds decayed
 * history weights matched by package name, and sorts the list in place by the entries' own
 * ordering.
 */
package com.draralio.audio.bible.kjv.offline;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DefaultHistorySorter implements PlaylistListListener {
    final ActivityChooserModel model;
    private final Map activityMap;

    /**
     * The other constructor ignores its byte argument, and both end up here.
     */
    private DefaultHistorySorter(ActivityChooserModel activityChooserModel) {
        this.model = activityChooserModel;
        this.activityMap = new HashMap();
    }

    DefaultHistorySorter(ActivityChooserModel activityChooserModel, byte unused) {
        this(activityChooserModel);
    }

    @Override // com.draralio.audio.bible.kjv.offline.PlaylistListListener
    public final void onListsChanged(List list, List list2) {
        Map map = this.activityMap;
        map.clear();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) list.get(i);
            weightedResolveInfo.weight = 0.0f;
            // The map is keyed by package name, so when two entries share a package, only the
            // later one receives history weight.
            map.put(weightedResolveInfo.resolveInfo.activityInfo.packageName, weightedResolveInfo);
        }
        // Newer history entries count more; each older one is weighted down by 5%.
        float f = 1.0f;
        for (int size2 = list2.size() - 1; size2 >= 0; size2--) {
            ActivityTimeWeight activityTimeWeight = (ActivityTimeWeight) list2.get(size2);
            WeightedResolveInfo weightedResolveInfo2 = (WeightedResolveInfo) map.get(activityTimeWeight.component.getPackageName());
            if (weightedResolveInfo2 != null) {
                // Example: three matching entries of weight 1.0, walked from the end, add 1.0,
                // 0.95 and 0.9025. The factor shrinks only on a match, so unknown packages cause
                // no decay.
                weightedResolveInfo2.weight = (activityTimeWeight.weight * f) + weightedResolveInfo2.weight;
                f *= 0.95f;
            }
        }
        Collections.sort(list);
    }
}
