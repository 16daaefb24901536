// Stand-in for Minecraft's net.minecraft.world.level.block.Mirror: structure mirroring (plain, written from the mod's calls).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    public Rotation getRotation(Direction direction) {
        boolean flipped = switch (this) {
            case NONE -> false;
            case LEFT_RIGHT -> direction == Direction.NORTH || direction == Direction.SOUTH;
            case FRONT_BACK -> direction == Direction.EAST || direction == Direction.WEST;
        };
        return flipped ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
