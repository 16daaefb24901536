// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer: the value kind of a tracked entity value (plain, written from the mod's calls).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    T copy(T value);
}
