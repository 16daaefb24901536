// Stand-in for Minecraft's net.minecraft.world.level.levelgen.DensityFunction: a terrain density at block positions (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen;

public interface DensityFunction {
    double compute(FunctionContext context);

    void fillArray(double[] values, ContextProvider contextProvider);

    double minValue();

    double maxValue();

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    /** Hands out the positions of an array fill, one per index. */
    interface ContextProvider {
        FunctionContext forIndex(int index);

        default void fillAllDirectly(double[] values, DensityFunction function) {
            for (int i = 0; i < values.length; i++) {
                values[i] = function.compute(forIndex(i));
            }
        }
    }
}
