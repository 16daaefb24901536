// Stand-in for Minecraft's net.minecraft.world.level.ClipContext: the segment and rules of a ray clip (plain, written from the mod's calls).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /**
     * Whole blocks count here, while Minecraft traces the ray against each block's collision or
     * outline shape.
     */
    boolean blocks(BlockState state) {
        boolean solid = block == Block.OUTLINE ? !state.isAir() : state.blocksMotion();
        return solid || (fluid != Fluid.NONE && !state.getFluidState().isEmpty());
    }

    public enum Block {
        COLLIDER,
        OUTLINE
    }

    public enum Fluid {
        NONE
    }
}
