/*
 * Relay block whose state carries only a lit flag, starting unlit, while its link to a mining core
 * lives in MiningRelayBlockEntity. All link changes go to that entity on the server, with the
 * acting player passed to link and unlink, but not to the silent unlink done before a player
 * breaks the block. The client side of each interaction only reports the result. The entity ticks
 * on the server through serverTick.
 */
package com.obdavik.gymgen.block;

import com.obdavik.gymgen.block.entity.MiningRelayBlockEntity;
import com.obdavik.gymgen.machine.MiningLinkingHelper;
import com.obdavik.gymgen.registry.ModBlockEntities;
import com.obdavik.gymgen.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Relay of the essence mining network. A dimensional linker used on it links the relay to the core
 * bound on the linker; sneak-use unlinks it. LIT shows that the relay is mining.
 */
public final class MiningRelayBlock extends BaseEntityBlock {
    /**
     * Constructor-based codec with no extra fields.
     */
    public static final MapCodec<MiningRelayBlock> CODEC = simpleCodec(MiningRelayBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public MiningRelayBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // There is no FACING, so the relay has no placement, rotation or mirror hooks.
        this.registerDefaultState(this.stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<MiningRelayBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // LIT is the only property, matching the default state above.
        builder.add(LIT);
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        // Needed so that BaseEntityBlock draws the block model.
        return RenderShape.MODEL;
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
        if (!stack.is(ModItems.DIMENSIONAL_LINKER.get())) {
            // Any other item passes on to useWithoutItem, where only sneaking does anything.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // If the entity at pos is not a relay, nothing changes, but the use still counts as
        // handled.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MiningRelayBlockEntity relay) {
            // Sneaking is checked first, so a sneak-use with a linker unlinks regardless of which
            // core the linker holds.
            if (player.isShiftKeyDown()) {
                relay.unlink(player);
            } else {
                // Whatever getBoundCore reads from the stack is handed to link unchanged, even for
                // a linker that has not been bound.
                relay.link(player, MiningLinkingHelper.getBoundCore(stack));
            }
        }
        // SUCCESS on the client, CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    /**
     * An empty-handed sneak-use also unlinks; a plain empty-handed use does nothing.
     */
    @Override
    protected InteractionResult useWithoutItem(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final Player player,
            final BlockHitResult hitResult
    ) {
        if (!player.isShiftKeyDown()) {
            // PASS lets the game continue with other interaction handling.
            return InteractionResult.PASS;
        }
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MiningRelayBlockEntity relay) {
            // Same unlink as the sneak-use with a linker.
            relay.unlink(player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /**
     * The link is cleared while the relay still stands: clearing it rewrites LIT at this position,
     * which after removal would place the relay again.
     */
    @Override
    public BlockState playerWillDestroy(final Level level, final BlockPos pos, final BlockState state, final Player player) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MiningRelayBlockEntity relay) {
            // The silent form takes no player; only a player breaking the block passes through
            // this hook.
            relay.unlinkSilently();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Each placed relay gets its own entity, created with its position and state.
        return new MiningRelayBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            final Level level,
            final BlockState state,
            final BlockEntityType<T> type
    ) {
        // Server-only ticker; the cast holds because createTickerHelper returns null unless type
        // is the registered relay type.
        return level.isClientSide()
                ? null
                : createTickerHelper(
                type,
                ModBlockEntities.MINING_RELAY.get(),
                (tickLevel, pos, tickState, entity) -> MiningRelayBlockEntity.serverTick(tickLevel, pos, tickState, (MiningRelayBlockEntity) entity)
        );
    }
}
