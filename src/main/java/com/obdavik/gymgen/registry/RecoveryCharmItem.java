package com.obdavik.gymgen.registry;

import net.minecraft.world.item.Item;

/**
 * Worn charm. Its Cobblemon recovery pulses live in CobblemonRecoveryCharmCompat, which checks
 * whether it is equipped.
 */
public final class RecoveryCharmItem extends Item {
    public RecoveryCharmItem(Properties properties) {
        super(properties);
    }
}
