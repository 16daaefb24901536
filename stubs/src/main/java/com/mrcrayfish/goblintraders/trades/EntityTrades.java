// Stand-in for Goblin Traders's com.mrcrayfish.goblintraders.trades.EntityTrades: the trades of one trader type, by rarity (plain, written from the mod's calls).
package com.mrcrayfish.goblintraders.trades;

import java.util.List;
import java.util.Map;

import com.mrcrayfish.goblintraders.trades.type.BaseTrade;

public record EntityTrades(Map<TradeRarity, List<BaseTrade>> map) {
}
