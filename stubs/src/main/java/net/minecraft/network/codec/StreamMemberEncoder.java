// Stand-in for Minecraft's net.minecraft.network.codec.StreamMemberEncoder: a value that writes itself into a buffer (plain, written from the callers).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
