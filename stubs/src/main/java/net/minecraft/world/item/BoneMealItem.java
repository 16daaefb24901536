// Stand-in for Minecraft's net.minecraft.world.item.BoneMealItem: grows bonemealable blocks and water plants (plain, written from the mod's calls).
package net.minecraft.world.item;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (applyBonemeal(context.getItemInHand(), level, pos, context.getPlayer())
                || growWaterPlant(context.getItemInHand(), level, pos.relative(context.getClickedFace()), context.getClickedFace())) {
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        return InteractionResult.PASS;
    }

    /** Grows the bonemealable block at the position (on the server) and uses one item; false if it cannot grow. */
    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, @Nullable Player player) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BonemealableBlock block) || !block.isValidBonemealTarget(level, pos, state)) {
            return false;
        }
        if (level instanceof ServerLevel serverLevel) {
            if (block.isBonemealSuccess(level, level.getRandom(), pos, state)) {
                block.performBonemeal(serverLevel, level.getRandom(), pos, state);
            }
            stack.shrink(1);
        }
        return true;
    }

    /** Plants seagrass in the water at the position (on the server) and uses one item; false if there is no water. */
    public static boolean growWaterPlant(ItemStack stack, Level level, BlockPos pos, @Nullable Direction clickedSide) {
        if (!level.getBlockState(pos).is(Blocks.WATER)) {
            return false;
        }
        if (level instanceof ServerLevel) {
            level.setBlock(pos, Blocks.SEAGRASS.defaultBlockState(), 3);
            stack.shrink(1);
        }
        return true;
    }
}
