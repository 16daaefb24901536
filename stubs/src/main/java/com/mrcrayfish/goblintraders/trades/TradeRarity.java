// Stand-in for Goblin Traders's com.mrcrayfish.goblintraders.trades.TradeRarity: the rarity tiers of goblin trades (plain, written from the mod's calls).
package com.mrcrayfish.goblintraders.trades;

public enum TradeRarity {
    COMMON(true),
    UNCOMMON(true),
    RARE(true),
    EPIC(true),
    LEGENDARY(false);

    private final boolean shuffle;

    TradeRarity(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public boolean shouldShuffle() {
        return shuffle;
    }
}
