// Stand-in for Goblin Traders's com.mrcrayfish.goblintraders.trades.TradeManager: the trader types and their trades, loaded on each data reload from
// data/<type namespace>/goblin_trades/<type path>.json: {"<rarity>": [BasicTrade, ...], ...} (plain, written from the mod's calls).
package com.mrcrayfish.goblintraders.trades;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mrcrayfish.goblintraders.entity.TraderCreatureEntity;
import com.mrcrayfish.goblintraders.trades.type.BaseTrade;
import com.mrcrayfish.goblintraders.trades.type.BasicTrade;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

public final class TradeManager {
    private static final TradeManager INSTANCE = new TradeManager();
    private final Map<EntityType<?>, EntityTrades> trades = new ConcurrentHashMap<>();

    private TradeManager() {
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, event -> event.addListener(this::reload));
    }

    /** Replaces each registered trader's trades with those of its data file; a broken file leaves the type without trades. */
    private void reload(ResourceManager resources) {
        trades.forEach((type, entityTrades) -> {
            entityTrades.map().values().forEach(List::clear);
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            Optional<Resource> file = resources.getResource(
                    ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "goblin_trades/" + id.getPath() + ".json"));
            if (file.isEmpty()) {
                return;
            }
            try (Reader reader = file.get().openAsReader()) {
                for (Map.Entry<String, JsonElement> rarity : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    List<BaseTrade> list = entityTrades.map().get(TradeRarity.valueOf(rarity.getKey().toUpperCase(Locale.ROOT)));
                    for (JsonElement trade : rarity.getValue().getAsJsonArray()) {
                        list.add(BasicTrade.CODEC.parse(JsonOps.INSTANCE, trade).getOrThrow());
                    }
                }
            } catch (IOException | RuntimeException e) {
                entityTrades.map().values().forEach(List::clear);
                LoggerFactory.getLogger(TradeManager.class).error("Skipping goblin trades {}: {}", id, e.toString());
            }
        });
    }

    public static TradeManager instance() {
        return INSTANCE;
    }

    /** Makes the type a trader; its trades start empty until the next data reload. */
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
