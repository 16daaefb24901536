// Stand-in for Goblin Traders's com.mrcrayfish.goblintraders.trades.type.BasicTrade: a fixed trade read from trade data, a payment for an offer (plain, written from the stand-ins' calls).
package com.mrcrayfish.goblintraders.trades.type;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

public class BasicTrade extends BaseTrade {
    /** {"payment": {"id": ..., "count": n}, "offer": {"id": ..., "count": n}, "max_uses": n}. */
    public static final Codec<BasicTrade> CODEC = RecordCodecBuilder.<BasicTrade>create(instance -> instance.group(
            ItemStack.CODEC.fieldOf("payment").forGetter((BasicTrade trade) -> trade.payment),
            ItemStack.CODEC.fieldOf("offer").forGetter((BasicTrade trade) -> trade.offer),
            Codec.INT.optionalFieldOf("max_uses", 12).forGetter((BasicTrade trade) -> trade.maxUses)
    ).apply(instance, BasicTrade::new));

    private final ItemStack payment;
    private final ItemStack offer;
    private final int maxUses;

    public BasicTrade(ItemStack payment, ItemStack offer, int maxUses) {
        this.payment = payment;
        this.offer = offer;
        this.maxUses = maxUses;
    }

    @Override
    public MerchantOffer createMerchantOffer(Entity trader, RandomSource random) {
        return new MerchantOffer(payment.copy(), offer.copy());
    }
}
