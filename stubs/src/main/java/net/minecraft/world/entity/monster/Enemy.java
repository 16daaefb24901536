// Stand-in for Minecraft's net.minecraft.world.entity.monster.Enemy: marks hostile mobs (plain, written from the mod's calls).
package net.minecraft.world.entity.monster;

public interface Enemy {
}
