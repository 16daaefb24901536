// Stand-in for Minecraft's net.minecraft.network.codec.StreamDecoder: reads a value from a buffer (plain, written from the callers).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
