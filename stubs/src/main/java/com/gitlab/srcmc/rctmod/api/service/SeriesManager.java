// Stand-in for RCT's com.gitlab.srcmc.rctmod.api.service.SeriesManager: the ids of the known trainer series.
package com.gitlab.srcmc.rctmod.api.service;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SeriesManager {
    /** Known series ids, from data/rctmod/series/&lt;id&gt;.json (loaded by ModCommon on each data reload). */
    private final Set<String> seriesIds = ConcurrentHashMap.newKeySet();

    public Set<String> getSeriesIds() {
        return seriesIds;
    }
}
