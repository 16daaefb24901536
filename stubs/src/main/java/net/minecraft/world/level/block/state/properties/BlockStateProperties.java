// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties: shared property instances (plain, written from the mod's calls).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing", Direction.Plane.HORIZONTAL);

    private BlockStateProperties() {
    }
}
