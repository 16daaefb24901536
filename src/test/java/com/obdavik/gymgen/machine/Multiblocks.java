package com.obdavik.gymgen.machine;

import com.obdavik.gymgen.block.PlacementFacingBlock;
import com.obdavik.gymgen.block.entity.EssenceMiningCoreBlockEntity;
import com.obdavik.gymgen.multiblock.MiningRelayStructure;
import com.obdavik.gymgen.multiblock.MultiversalDynamoStructure;
import com.obdavik.gymgen.multiblock.RiftSiphonStructure;
import com.obdavik.gymgen.multiblock.TemporalAssemblerStructure;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import standin.Game;

/**
 * Test helper: builds the multiblocks from their structure classes' own layouts around their controller (placed facing
 * north unless one is already there), and the machines that feed them.
 */
public final class Multiblocks {
    private Multiblocks() {
    }

    /** A rift siphon with its controller at c; the fuel input faces west, the waste output east; vents on the top face. */
    static void siphon(ServerLevel level, BlockPos c, int vents) {
        BlockState controller = controller(level, c, ModBlocks.RIFT_SIPHON_CONTROLLER.get());
        RiftSiphonStructure.requirements(c, controller).forEach(r -> place(level, r.pos(), r.block()));
        level.setBlock(RiftSiphonStructure.fuelInputPos(c, controller), facing(ModBlocks.RIFT_FUEL_INPUT.get(), Direction.WEST), 3);
        level.setBlock(RiftSiphonStructure.wasteOutputPos(c, controller), facing(ModBlocks.RIFT_WASTE_OUTPUT.get(), Direction.EAST), 3);
        BlockPos top = RiftSiphonStructure.corePos(c, controller).above(2);
        for (int i = 0; i < vents; i++) {
            level.setBlock(top.offset(i % 3 - 1, 0, i / 3 - 1), ModBlocks.RIFT_PRESSURE_VENT.get().defaultBlockState(), 3);
        }
    }

    /** A multiversal dynamo with its controller at c (its fuel input faces the controller's way). */
    public static void dynamo(ServerLevel level, BlockPos c) {
        BlockState controller = controller(level, c, ModBlocks.MULTIVERSAL_DYNAMO_CONTROLLER.get());
        MultiversalDynamoStructure.requirements(c, controller).forEach(r -> place(level, r.pos(), r.block()));
    }

    /** A ring without controller around the anchor at anchorPos, opening north. */
    static void anchorRing(ServerLevel level, BlockPos anchorPos) {
        MultiversalDynamoStructure.requirements(new MultiversalDynamoStructure.AnchorRing(anchorPos.relative(Direction.NORTH, 4), Direction.NORTH, false))
                .forEach(r -> place(level, r.pos(), r.block()));
    }

    /** A temporal assembler with its controller at c; the essence input faces west, the item output south. */
    public static void assembler(ServerLevel level, BlockPos c) {
        BlockState controller = controller(level, c, ModBlocks.TEMPORAL_ASSEMBLER_CONTROLLER.get());
        TemporalAssemblerStructure.requirements(c, controller).forEach(r -> place(level, r.pos(), r.block()));
        level.setBlock(TemporalAssemblerStructure.essenceInputPos(c, controller), facing(ModBlocks.TEMPORAL_ESSENCE_INPUT.get(), Direction.WEST), 3);
        level.setBlock(TemporalAssemblerStructure.itemOutputPos(c, controller), facing(ModBlocks.TEMPORAL_ITEM_OUTPUT.get(), Direction.SOUTH), 3);
    }

    /** An essence mining core at pos holding the stacks, open to automation on every side: the source a multiblock pulls from. */
    static EssenceMiningCoreBlockEntity source(ServerLevel level, BlockPos pos, ItemStack... stacks) {
        level.setBlock(pos, ModBlocks.ESSENCE_MINING_CORE.get().defaultBlockState(), 3);
        EssenceMiningCoreBlockEntity core = (EssenceMiningCoreBlockEntity) level.getBlockEntity(pos);
        for (MachineRelativeSide side : MachineRelativeSide.VALUES) {
            core.setItemSideMode(side, ItemSideMode.BOTH);
        }
        for (int slot = 0; slot < stacks.length; slot++) {
            core.getItemHandler().setStackInSlot(slot, stacks[slot]);
        }
        return core;
    }

    /** An essence mining core at corePos and a mining relay with its whole structure at relayPos, not linked. */
    static void relay(ServerLevel level, BlockPos corePos, BlockPos relayPos) {
        level.setBlock(corePos, ModBlocks.ESSENCE_MINING_CORE.get().defaultBlockState(), 3);
        level.setBlock(relayPos, ModBlocks.MINING_RELAY.get().defaultBlockState(), 3);
        MiningRelayStructure.requirements(relayPos, level.getBlockState(relayPos)).forEach(r -> level.setBlock(r.pos(), r.state(), 3));
    }

    /** Fills the four laser chargers of the relay at relayPos. */
    static void chargeLasers(ServerLevel level, BlockPos relayPos) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            IEnergyStorage charger = level.getCapability(Capabilities.EnergyStorage.BLOCK, relayPos.relative(side, 2), side);
            while (charger.receiveEnergy(500, false) > 0) {
            }
        }
    }

    /** A running mining network: relay(), the linker bound at the core and used on the relay, lasers charged. */
    public static void miningNetwork(Game game, BlockPos corePos, BlockPos relayPos) {
        ServerLevel level = game.player.serverLevel();
        relay(level, corePos, relayPos);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DIMENSIONAL_LINKER.get()));
        game.useItemOn(corePos, Direction.UP, InteractionHand.MAIN_HAND);
        game.useItemOn(relayPos, Direction.UP, InteractionHand.MAIN_HAND);
        chargeLasers(level, relayPos);
    }

    private static BlockState controller(ServerLevel level, BlockPos c, Block block) {
        place(level, c, block);
        return level.getBlockState(c);
    }

    private static void place(ServerLevel level, BlockPos pos, Block block) {
        if (!level.getBlockState(pos).is(block)) {
            level.setBlock(pos, block.defaultBlockState(), 3);
        }
    }

    private static BlockState facing(Block block, Direction facing) {
        return block.defaultBlockState().setValue(PlacementFacingBlock.FACING, facing);
    }
}
