package com.obdavik.gymgen.registry;

import net.minecraft.world.item.Item;

/**
 * Worn charm. Its effect on wild spawn levels lives in LevelAttractorCompat, which checks whether
 * it is equipped.
 */
public final class LevelAttractorItem extends Item {
    public LevelAttractorItem(Properties properties) {
        super(properties);
    }
}
