// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokeball.catching.CatchRateModifier: how a ball changes the catch rate.
package com.cobblemon.mod.common.api.pokeball.catching;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.world.entity.LivingEntity;

public interface CatchRateModifier {
    enum Behavior { MULTIPLY }

    /** The catch rate after this ball's rule, for this thrower and target. */
    float modifyCatchRate(float currentCatchRate, LivingEntity thrower, Pokemon pokemon);
}
