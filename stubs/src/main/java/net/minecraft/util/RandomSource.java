// Stand-in for Minecraft's net.minecraft.util.RandomSource: a seeded pseudo-random source (plain, written from the mod's calls).
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() {
        return new Seeded(java.util.concurrent.ThreadLocalRandom.current().nextLong());
    }

    /**
     * A given seed gives a different sequence here than in Minecraft, where create(seed) builds a
     * LegacyRandomSource on the java.util.Random linear congruential algorithm.
     */
    static RandomSource create(long seed) {
        return new Seeded(seed);
    }

    void setSeed(long seed);

    long nextLong();

    default int nextInt(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("Bound must be positive");
        }
        return (int) Math.floorMod(nextLong() >>> 1, (long) bound);
    }

    default boolean nextBoolean() {
        return nextLong() < 0;
    }

    default float nextFloat() {
        return (nextLong() >>> 40) * 0x1.0p-24f;
    }

    default double nextDouble() {
        return (nextLong() >>> 11) * 0x1.0p-53;
    }

    /** A 64-bit splitmix generator: the same seed gives the same sequence. */
    final class Seeded implements RandomSource {
        private long state;

        public Seeded(long seed) {
            setSeed(seed);
        }

        @Override
        public void setSeed(long seed) {
            state = seed;
        }

        @Override
        public long nextLong() {
            long z = state += 0x9E3779B97F4A7C15L;
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            return z ^ (z >>> 31);
        }
    }
}
