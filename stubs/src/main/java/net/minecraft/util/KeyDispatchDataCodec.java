// Stand-in for Minecraft's net.minecraft.util.KeyDispatchDataCodec: the map codec a dispatched type encodes with (plain, written from the callers).
package net.minecraft.util;

import com.mojang.serialization.MapCodec;

public record KeyDispatchDataCodec<A>(MapCodec<A> codec) {
    public static <A> KeyDispatchDataCodec<A> of(MapCodec<A> codec) {
        return new KeyDispatchDataCodec<>(codec);
    }
}
