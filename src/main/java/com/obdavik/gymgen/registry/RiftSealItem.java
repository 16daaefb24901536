package com.obdavik.gymgen.registry;

import com.obdavik.gymgen.world.RiftEventManager;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Closes the rift the player is taking part in on use. The item is kept; RiftEventManager decides
 * whether the rift can be sealed and the outcome is shown above the hotbar. Worn, it keeps ambient
 * rifts away.
 */
public final class RiftSealItem extends Item {
    public RiftSealItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        if (level.isClientSide) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.fail(stack);
        }

        RiftEventManager.ItemRiftSealResult result = RiftEventManager.sealRiftFromItem(serverPlayer);
        boolean success = result == RiftEventManager.ItemRiftSealResult.SUCCESS;
        // One key per result, e.g. item.gymgen.rift_seal.outside_leash.
        serverPlayer.displayClientMessage(Component.translatable("item.gymgen.rift_seal." + result.name().toLowerCase(Locale.ROOT))
                .withStyle(success ? ChatFormatting.AQUA : ChatFormatting.RED), true);
        return success ? InteractionResultHolder.sidedSuccess(stack, false) : InteractionResultHolder.fail(stack);
    }
}
