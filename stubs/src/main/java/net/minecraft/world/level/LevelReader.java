// Stand-in for Minecraft's net.minecraft.world.level.LevelReader: read access to a level (plain, written from the mod's calls).
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    RegistryAccess registryAccess();
}
