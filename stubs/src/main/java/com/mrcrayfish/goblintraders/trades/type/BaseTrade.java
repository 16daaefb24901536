// Stand-in for Goblin Traders's com.mrcrayfish.goblintraders.trades.type.BaseTrade: one trade a goblin can offer (plain, written from the mod's calls).
package com.mrcrayfish.goblintraders.trades.type;

import org.jetbrains.annotations.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public abstract class BaseTrade {
    @Nullable
    public abstract MerchantOffer createMerchantOffer(Entity trader, RandomSource random);
}
