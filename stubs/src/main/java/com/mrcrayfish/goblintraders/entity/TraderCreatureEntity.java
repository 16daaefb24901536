// Stand-in for Goblin Traders's com.mrcrayfish.goblintraders.entity.TraderCreatureEntity: a mob that offers trades (plain, written from the mod's calls).
package com.mrcrayfish.goblintraders.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mrcrayfish.goblintraders.trades.type.BaseTrade;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class TraderCreatureEntity extends Mob {
    private MerchantOffers offers;

    protected TraderCreatureEntity(EntityType<? extends TraderCreatureEntity> type, Level level) {
        super(type, level);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EntityType<? extends TraderCreatureEntity> getType() {
        return (EntityType<? extends TraderCreatureEntity>) super.getType();
    }

    /** The offers, filled by populateTradeData on first use. */
    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            populateTradeData();
        }
        return offers;
    }

    protected abstract void populateTradeData();

    /** Adds up to count offers made from the trades, picked in order or shuffled. */
    protected void addTrades(MerchantOffers offers, List<BaseTrade> trades, int count, boolean shuffle) {
        List<BaseTrade> picked = new ArrayList<>(trades);
        if (shuffle) {
            Collections.shuffle(picked, new java.util.Random(getRandom().nextLong()));
        }
        int added = 0;
        for (BaseTrade trade : picked) {
            if (added >= count) {
                break;
            }
            MerchantOffer offer = trade.createMerchantOffer(this, getRandom());
            if (offer != null) {
                offers.add(offer);
                added++;
            }
        }
    }

    /** Ticks between restocks of the offers. */
    protected int getMaxRestockDelay() {
        return 48000;
    }
}
