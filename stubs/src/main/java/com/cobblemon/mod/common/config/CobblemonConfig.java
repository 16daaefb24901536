// Stand-in for Cobblemon's com.cobblemon.mod.common.config.CobblemonConfig: the party recovery settings.
package com.cobblemon.mod.common.config;

public final class CobblemonConfig {
    /**
     * These values are fixed in this stub, while Cobblemon reads these settings from its config
     * file.
     */
    private final float faintAwakenHealthPercent = 0.2F;
    private final double healPercent = 0.05;
    private final int healTimer = 60;

    public float getFaintAwakenHealthPercent() {
        return faintAwakenHealthPercent;
    }

    public double getHealPercent() {
        return healPercent;
    }

    public int getHealTimer() {
        return healTimer;
    }
}
