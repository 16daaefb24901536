// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: a kind of item data with its codec (plain, written from the mod's calls).
package net.minecraft.core.component;

import org.jetbrains.annotations.Nullable;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    @Nullable
    private final Codec<T> codec;

    private DataComponentType(@Nullable Codec<T> codec) {
        this.codec = codec;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public Codec<T> codecOrThrow() {
        if (codec == null) {
            throw new IllegalStateException("Component " + this + " is not persistent");
        }
        return codec;
    }

    public static final class Builder<T> {
        @Nullable
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>(codec);
        }
    }
}
