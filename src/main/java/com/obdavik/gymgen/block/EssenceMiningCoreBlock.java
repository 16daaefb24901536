/*
 * Mining core machine that adds one item interaction to the shared machine behaviour. With a
 * dimensional linker in hand, the server passes the core's dimension and position to
 * MiningLinkingHelper and shows the coordinates to the player. Every other item and an empty hand
 * end up in the menu opening of AbstractMachineBlock. Its entity ticks on the server through
 * serverTick.
 */
package com.obdavik.gymgen.block;

import com.obdavik.gymgen.block.entity.EssenceMiningCoreBlockEntity;
import com.obdavik.gymgen.machine.MiningLinkingHelper;
import com.obdavik.gymgen.registry.ModBlockEntities;
import com.obdavik.gymgen.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Machine block for the essence mining core. Using a dimensional linker on it binds the core to
 * the linker, so relays can later be linked to it.
 */
public final class EssenceMiningCoreBlock extends AbstractMachineBlock {
    /**
     * Built from the constructor, so the codec covers only block properties.
     */
    public static final MapCodec<EssenceMiningCoreBlock> CODEC = simpleCodec(EssenceMiningCoreBlock::new);

    public EssenceMiningCoreBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<EssenceMiningCoreBlock> codec() {
        return CODEC;
    }

    @Override
    protected ItemInteractionResult useItemOn(
            final ItemStack stack,
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final Player player,
            final InteractionHand hand,
            final BlockHitResult hitResult
    ) {
        // Any other item falls through to opening the menu.
        if (!stack.is(ModItems.DIMENSIONAL_LINKER.get())) {
            // Returning this lets the game go on to useWithoutItem.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide()) {
            // Only the server changes the stack; the dimension id is passed along because a
            // position alone does not say which level it belongs to.
            MiningLinkingHelper.bindCore(stack, level.dimension().location(), pos);
            // The true flag shows the message above the hotbar instead of in chat; x, y and z fill
            // the translation's arguments.
            player.displayClientMessage(Component.translatable("block.gymgen.essence_mining_core.bound",
                    pos.getX(), pos.getY(), pos.getZ()).withStyle(ChatFormatting.AQUA), true);
        }
        // SUCCESS on the client so the hand swings, CONSUME on the server; either way the linker
        // use ends here and the menu does not open.
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Created for each placed core with its position and state.
        return new EssenceMiningCoreBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            final Level level,
            final BlockState state,
            final BlockEntityType<T> type
    ) {
        // Ticks only on the server. The cast relies on createTickerHelper matching type against
        // the registered mining core type.
        return level.isClientSide()
                ? null
                : createTickerHelper(
                type,
                ModBlockEntities.ESSENCE_MINING_CORE.get(),
                (tickLevel, pos, tickState, entity) -> EssenceMiningCoreBlockEntity.serverTick(tickLevel, pos, tickState, (EssenceMiningCoreBlockEntity) entity)
        );
    }
}
