package com.obdavik.gymgen.registry;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Module item for the rift siphon's module slots. The siphon recognises a module by its registered item, so this class only carries the tooltip.
 */
public final class RiftSiphonModuleItem extends Item {
    private final String tooltipKey;

    public RiftSiphonModuleItem(String tooltipKey, Properties properties) {
        super(properties);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
                                TooltipFlag tooltipFlag) {
        UtilityItemEffects.addTooltip(tooltipKey, tooltipComponents);
    }
}
