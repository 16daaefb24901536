// Stand-in for Minecraft's net.minecraft.core.Direction: the six block faces (plain, written from the mod's calls).
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(-1, 1, 0, -1, 0),
    UP(-1, 0, 0, 1, 0),
    NORTH(2, 3, 0, 0, -1),
    SOUTH(0, 2, 0, 0, 1),
    WEST(1, 5, -1, 0, 0),
    EAST(3, 4, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int data2d;
    private final int opposite;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int data2d, int opposite, int stepX, int stepY, int stepZ) {
        this.data2d = data2d;
        this.opposite = opposite;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /** 0 south, 1 west, 2 north, 3 east. */
    public static Direction from2DDataValue(int value) {
        // Negative values wrap with floorMod here, so -1 gives EAST, unlike Minecraft, whose
        // abs(value % 4) gives WEST.
        return BY_2D[Math.floorMod(value, 4)];
    }

    /** The horizontal direction an entity with this yaw faces. */
    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public int get2DDataValue() {
        return data2d;
    }

    public Direction getOpposite() {
        return values()[opposite];
    }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return getClockWise().getOpposite();
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return getName();
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final Direction[] faces;

        Plane(Direction... faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return Arrays.asList(faces).iterator();
        }

        @Override
        public boolean test(Direction direction) {
            return Arrays.asList(faces).contains(direction);
        }
    }
}
