// Stand-in for Cobblemon's com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence: something that changes spawning.
package com.cobblemon.mod.common.api.spawning.influence;

public interface SpawningInfluence {
}
