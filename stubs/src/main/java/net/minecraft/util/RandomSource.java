// Stand-in for Minecraft's net.minecraft.util.RandomSource: a seeded pseudo-random source (plain, written from the mod's calls).
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() {
        return new Seeded(java.util.concurrent.ThreadLocalRandom.current().nextLong());
    }

    static RandomSource create(long seed) {
        return new Seeded(seed);
    }

    void setSeed(long seed);

    RandomSource fork();

    long nextLong();

    default int nextInt() {
        return (int) (nextLong() >>> 32);
    }

    default int nextInt(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("Bound must be positive");
        }
        return (int) Math.floorMod(nextLong() >>> 1, (long) bound);
    }

    default int nextInt(int origin, int bound) {
        return origin + nextInt(bound - origin);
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

    default double nextGaussian() {
        double v1, v2, s;
        do {
            v1 = 2 * nextDouble() - 1;
            v2 = 2 * nextDouble() - 1;
            s = v1 * v1 + v2 * v2;
        } while (s >= 1 || s == 0);
        return v1 * StrictMath.sqrt(-2 * StrictMath.log(s) / s);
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
        public RandomSource fork() {
            return new Seeded(nextLong());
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
