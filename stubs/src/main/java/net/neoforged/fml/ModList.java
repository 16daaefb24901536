// Stand-in for NeoForge's net.neoforged.fml.ModList: the set of loaded mod ids (plain, written from the mod's calls).
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
        loaded.addAll(Set.of("gymgen", "goblintraders", "cobblemon", "rctmod", "accessories", "emi"));
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** The loader adds or removes mod ids here. */
    public Set<String> getLoadedModIds() {
        return loaded;
    }
}
