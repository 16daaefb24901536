package com.obdavik.gymgen.machine;

import com.obdavik.gymgen.block.PlacementFacingBlock;
import com.obdavik.gymgen.multiblock.MultiversalDynamoStructure;
import com.obdavik.gymgen.multiblock.RiftSiphonStructure;
import com.obdavik.gymgen.multiblock.TemporalAssemblerStructure;
import com.obdavik.gymgen.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Test helper: builds the multiblocks from their structure classes' own layouts, controllers facing north. */
final class Multiblocks {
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

    /** A multiversal dynamo with its controller at c (its fuel input faces north, like the controller). */
    static void dynamo(ServerLevel level, BlockPos c) {
        BlockState controller = controller(level, c, ModBlocks.MULTIVERSAL_DYNAMO_CONTROLLER.get());
        MultiversalDynamoStructure.requirements(c, controller).forEach(r -> place(level, r.pos(), r.block()));
    }

    /** A ring without controller around the anchor at anchorPos, opening north. */
    static void anchorRing(ServerLevel level, BlockPos anchorPos) {
        MultiversalDynamoStructure.requirements(new MultiversalDynamoStructure.AnchorRing(anchorPos.relative(Direction.NORTH, 4), Direction.NORTH, false))
                .forEach(r -> place(level, r.pos(), r.block()));
    }

    /** A temporal assembler with its controller at c; the essence input faces west, the item output south. */
    static void assembler(ServerLevel level, BlockPos c) {
        BlockState controller = controller(level, c, ModBlocks.TEMPORAL_ASSEMBLER_CONTROLLER.get());
        TemporalAssemblerStructure.requirements(c, controller).forEach(r -> place(level, r.pos(), r.block()));
        level.setBlock(TemporalAssemblerStructure.essenceInputPos(c, controller), facing(ModBlocks.TEMPORAL_ESSENCE_INPUT.get(), Direction.WEST), 3);
        level.setBlock(TemporalAssemblerStructure.itemOutputPos(c, controller), facing(ModBlocks.TEMPORAL_ITEM_OUTPUT.get(), Direction.SOUTH), 3);
    }

    private static BlockState controller(ServerLevel level, BlockPos c, Block block) {
        level.setBlock(c, block.defaultBlockState(), 3);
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
