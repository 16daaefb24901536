// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: the fluid in a block (plain: empty, or water for the water blocks).
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();
    public static final FluidState WATER = new FluidState();

    private FluidState() {
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
