// Stand-in for Cobblemon's com.cobblemon.mod.common.api.spawning.influence.UnconditionalSpawningZoneInfluence: an influence over a whole zone.
package com.cobblemon.mod.common.api.spawning.influence;

public record UnconditionalSpawningZoneInfluence(SpawningInfluence influence) {
}
