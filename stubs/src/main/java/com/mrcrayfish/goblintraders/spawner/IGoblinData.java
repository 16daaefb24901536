// Stand-in for Goblin Traders's com.mrcrayfish.goblintraders.spawner.IGoblinData: spawn and behaviour settings of one goblin type (plain, written from the mod's calls).
package com.mrcrayfish.goblintraders.spawner;

public interface IGoblinData {
    /** Percent chance that a spawn attempt spawns a goblin. */
    int getSpawnChance();

    /** Ticks before the first spawn attempt. */
    int getSpawnDelay();

    /** Ticks between spawn attempts. */
    int getSpawnInterval();

    /** Ticks a spawned goblin stays before it leaves. */
    int getDespawnDelay();

    int getMinSpawnYLevel();

    int getMaxSpawnYLevel();

    int getRestockDelay();

    boolean canAttackBack();

    int getGruntNoiseInterval();
}
