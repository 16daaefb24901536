// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokeball.PokeBalls: the registry of ball types by id.
package com.cobblemon.mod.common.api.pokeball;

import com.cobblemon.mod.common.pokeball.PokeBall;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class PokeBalls {
    public static final PokeBalls INSTANCE = new PokeBalls();
    private final Map<ResourceLocation, PokeBall> defaults = new LinkedHashMap<>();

    private PokeBalls() {
    }

    /**
     * Nothing fills the map, so this stub always returns null; Cobblemon registers its balls.
     */
    public PokeBall getPokeBall(ResourceLocation name) {
        return defaults.get(name);
    }
}
