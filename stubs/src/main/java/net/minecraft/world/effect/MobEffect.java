// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: a status effect kind (plain, written from the mod's calls).
package net.minecraft.world.effect;

public class MobEffect {
}
