// Stand-in for Cobblemon's com.cobblemon.mod.common.Cobblemon: the mod object holding its party storage and config.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.config.CobblemonConfig;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();
    private final PokemonStoreManager storage = new PokemonStoreManager();
    private final CobblemonConfig config = new CobblemonConfig();

    private Cobblemon() {
    }

    public PokemonStoreManager getStorage() {
        return storage;
    }

    public CobblemonConfig getConfig() {
        return config;
    }
}
