// Stand-in for Goblin Traders's com.mrcrayfish.goblintraders.trades.TradeManager: the trader types and their trades (plain, written from the mod's calls).
package com.mrcrayfish.goblintraders.trades;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

import com.mrcrayfish.goblintraders.entity.TraderCreatureEntity;
import com.mrcrayfish.goblintraders.trades.type.BaseTrade;

import net.minecraft.world.entity.EntityType;

public final class TradeManager {
    private static final TradeManager INSTANCE = new TradeManager();
    private final Map<EntityType<?>, EntityTrades> trades = new ConcurrentHashMap<>();

    private TradeManager() {
    }

    public static TradeManager instance() {
        return INSTANCE;
    }

    /** Makes the type a trader; its trades start empty until trades are added for it. */
    public void registerTrader(EntityType<? extends TraderCreatureEntity> type) {
        trades.computeIfAbsent(type, t -> {
            Map<TradeRarity, List<BaseTrade>> byRarity = new EnumMap<>(TradeRarity.class);
            for (TradeRarity rarity : TradeRarity.values()) {
                byRarity.put(rarity, new ArrayList<>());
            }
            return new EntityTrades(byRarity);
        });
    }

    @Nullable
    public EntityTrades getTrades(EntityType<?> type) {
        return trades.get(type);
    }
}
