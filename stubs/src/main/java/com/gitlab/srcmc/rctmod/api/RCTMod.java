// Stand-in for RCT's com.gitlab.srcmc.rctmod.api.RCTMod: the RCT mod's trainer and series services.
package com.gitlab.srcmc.rctmod.api;

import com.gitlab.srcmc.rctmod.api.service.SeriesManager;
import com.gitlab.srcmc.rctmod.api.service.TrainerManager;

public final class RCTMod {
    private static final RCTMod INSTANCE = new RCTMod();
    private final TrainerManager trainerManager = new TrainerManager();
    private final SeriesManager seriesManager = new SeriesManager();

    private RCTMod() {
    }

    public static RCTMod getInstance() {
        return INSTANCE;
    }

    public TrainerManager getTrainerManager() {
        return trainerManager;
    }

    public SeriesManager getSeriesManager() {
        return seriesManager;
    }
}
