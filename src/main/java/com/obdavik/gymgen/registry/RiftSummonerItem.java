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
 * Opens a rift at the player on use. The item is kept; RiftEventManager decides whether a rift may
 * open and the outcome is shown above the hotbar. Worn, it raises the ambient rift chance.
 */
public final class RiftSummonerItem extends Item {
    public RiftSummonerItem(Properties properties) {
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

        RiftEventManager.ItemRiftSummonResult result = RiftEventManager.summonRiftFromItem(serverPlayer.serverLevel(), serverPlayer);
        boolean success = result == RiftEventManager.ItemRiftSummonResult.SUCCESS;
        // One key per result, e.g. item.gymgen.rift_summoner.nearby_rift.
        serverPlayer.displayClientMessage(Component.translatable("item.gymgen.rift_summoner." + result.name().toLowerCase(Locale.ROOT))
                .withStyle(success ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.RED), true);
        return success ? InteractionResultHolder.sidedSuccess(stack, false) : InteractionResultHolder.fail(stack);
    }
}
