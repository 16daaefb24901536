// Stand-in for Cobblemon's com.cobblemon.mod.common.api.spawning.influence.detector.SpawningInfluenceDetector: finds influences in the world.
package com.cobblemon.mod.common.api.spawning.influence.detector;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public interface SpawningInfluenceDetector {
    Set<SpawningInfluenceDetector> DETECTORS = new CopyOnWriteArraySet<>();

    /** The registered detectors (mutable: mods add theirs). */
    static Set<SpawningInfluenceDetector> getDetectors() {
        return DETECTORS;
    }
}
