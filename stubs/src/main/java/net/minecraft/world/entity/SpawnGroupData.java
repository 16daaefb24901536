// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData: data shared by mobs spawned together (plain, written from the mod's calls).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
