// Stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder: writes a value into a buffer (plain, written from the callers).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
