// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: a mob's path following; the stand-in mobs walk no paths, so stopping has nothing to end (plain, written from the mod's calls).
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public void stop() {
    }
}
