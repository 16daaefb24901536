// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams: the level, parameters and luck of a loot roll (plain, written from the mod's calls).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    private final float luck;

    private LootParams(ServerLevel level, float luck) {
        this.level = level;
        this.luck = luck;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public float getLuck() {
        return luck;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public Builder withLuck(float luck) {
            this.luck = luck;
            return this;
        }

        /**
         * Unlike Minecraft, this only checks that required parameters are present, not that given
         * ones are allowed, and then drops them: the result keeps only level and luck.
         */
        public LootParams create(LootContextParamSet paramSet) {
            for (LootContextParam<?> required : paramSet.required()) {
                if (!params.containsKey(required)) {
                    throw new IllegalArgumentException("Missing required loot parameter " + required);
                }
            }
            return new LootParams(level, luck);
        }
    }
}
