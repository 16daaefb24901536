// Stand-in for RCT's com.gitlab.srcmc.rctmod.api.data.save.TrainerPlayerData: a player's current and completed series.
package com.gitlab.srcmc.rctmod.api.data.save;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TrainerPlayerData {
    private String currentSeries = "empty";
    private final Map<String, Integer> completedSeries = new ConcurrentHashMap<>();

    public String getCurrentSeries() {
        return currentSeries;
    }

    public void setCurrentSeries(String seriesId) {
        this.currentSeries = seriesId;
    }

    /** Series id to how often the player completed it. */
    public Map<String, Integer> getCompletedSeries() {
        return completedSeries;
    }

    /** Sends the data to the player's client: nothing to send here. */
    public void sync() {
    }
}
