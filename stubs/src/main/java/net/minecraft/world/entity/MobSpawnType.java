// Stand-in for Minecraft's net.minecraft.world.entity.MobSpawnType: why a mob was spawned (plain, written from the mod's calls).
package net.minecraft.world.entity;

public enum MobSpawnType {
    EVENT
}
