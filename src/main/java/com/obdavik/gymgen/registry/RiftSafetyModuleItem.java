/*
 * The item adds no behaviour of its own; it only supplies a hover tooltip from one translation key
 * through UtilityItemEffects.addTooltip, whatever the stack or tooltip flag.
 */
package com.obdavik.gymgen.registry;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Rift siphon module whose effect lives in RiftSiphonBlockEntity; its tooltip key is fixed.
 */
public final class RiftSafetyModuleItem extends Item {
    public RiftSafetyModuleItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
                                TooltipFlag tooltipFlag) {
        UtilityItemEffects.addTooltip("item.gymgen.rift_safety_module.tooltip", tooltipComponents);
    }
}
