// Stand-in for Cobblemon's com.cobblemon.mod.common.pokeball.PokeBall: a ball type with its catch-rate rule and item.
package com.cobblemon.mod.common.pokeball;

import com.cobblemon.mod.common.api.pokeball.catching.CatchRateModifier;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class PokeBall {
    private final ResourceLocation name;
    private final CatchRateModifier catchRateModifier;
    /** Bound to the ball's item by the mod that adds the ball. */
    private Item item;

    public PokeBall(ResourceLocation name, CatchRateModifier catchRateModifier, List<?> effects, float waterDragValue,
                    ResourceLocation model2d, ResourceLocation model3d, float throwPower, boolean ancient) {
        this.name = name;
        this.catchRateModifier = catchRateModifier;
    }

    public ResourceLocation getName() {
        return name;
    }

    public CatchRateModifier getCatchRateModifier() {
        return catchRateModifier;
    }
}
