// Stand-in for NeoForge's net.neoforged.fml.loading.FMLEnvironment: the running side, set by the loader (plain, written from the mod's calls).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
