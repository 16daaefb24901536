/*
 * Shared block side of the machines. The block state only records which horizontal way the front
 * points and whether the machine is lit, while inventory, menu and ticking belong to the
 * AbstractMachineBlockEntity at the same position. Each hook below looks that entity up with
 * getBlockEntity and skips its work when something else is there. Concrete subclasses still
 * provide codec and newBlockEntity, which BaseEntityBlock leaves abstract.
 */
package com.obdavik.gymgen.block;

import com.obdavik.gymgen.block.entity.AbstractMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Base of the machine blocks whose behaviour lives in an AbstractMachineBlockEntity. It carries a
 * horizontal FACING and a LIT flag, opens the entity's menu on use and drops its contents when the
 * block is replaced by another block.
 */
public abstract class AbstractMachineBlock extends BaseEntityBlock {
    /**
     * Reuses the vanilla property objects, so a state can be set through either this constant or
     * BlockStateProperties.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * New machines start facing NORTH and unlit; placement below overwrites FACING but keeps LIT
     * false.
     */
    protected AbstractMachineBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // Every property used in registerDefaultState must be added here, otherwise setValue on
        // the default state throws.
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The front turns toward the player: looking north gives FACING south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        // Structure rotation turns FACING with it, e.g. CLOCKWISE_90 takes NORTH to EAST.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        // Mirroring becomes a rotation: a mirror across FACING's axis gives a 180-degree turn
        // (LEFT_RIGHT takes NORTH to SOUTH), any other mirror gives none, and state.rotate then
        // runs through rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    /**
     * BaseEntityBlock renders nothing by default; machines use their block model.
     */
    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * The menu opens on the server only. Its client constructor reads the block position written
     * here.
     */
    @Override
    protected InteractionResult useWithoutItem(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final Player player,
            final BlockHitResult hitResult
    ) {
        if (level.isClientSide()) {
            // The client reports success at once so the hand swings; the menu itself comes from
            // the server.
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof AbstractMachineBlockEntity machine) {
            serverPlayer.openMenu(machine, pos);
        }
        // Returned even when no machine entity is found, so the use is handled here either way.
        return InteractionResult.CONSUME;
    }

    /**
     * Contents drop only when the block really changes; a state change such as LIT or FACING keeps
     * them.
     */
    @Override
    protected void onRemove(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final BlockState newState,
            final boolean movedByPiston
    ) {
        if (!state.is(newState.getBlock())
                && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof AbstractMachineBlockEntity machine) {
            // Runs before super.onRemove, which discards the block entity once the block changes,
            // so the inventory is still there to drop.
            machine.dropContents(serverLevel);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected boolean hasAnalogOutputSignal(final BlockState state) {
        // Tells comparators to read getAnalogOutputSignal below.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(final BlockState state, final Level level, final BlockPos pos) {
        // The level comes from how full the item handler is on average over its slots, from 0 to
        // 15: a single 64-item slot holding 32 gives floor(0.5 * 14) + 1 = 8, and an empty handler
        // or a missing machine gives 0.
        return level.getBlockEntity(pos) instanceof AbstractMachineBlockEntity machine
                ? ItemHandlerHelper.calcRedstoneFromInventory(machine.getItemHandler())
                : 0;
    }
}
