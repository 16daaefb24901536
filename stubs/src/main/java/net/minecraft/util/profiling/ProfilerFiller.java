// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller: a profiler that records nothing (plain, written from the mod's calls).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
