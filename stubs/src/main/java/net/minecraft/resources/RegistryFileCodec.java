// Stand-in for Minecraft's net.minecraft.resources.RegistryFileCodec: a holder written as a registry id (looked up through RegistryOps) or inline (plain, written from the mod's calls).
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;

public final class RegistryFileCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;
    private final Codec<E> elementCodec;
    private final boolean allowInline;

    private RegistryFileCodec(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec, boolean allowInline) {
        this.registryKey = registryKey;
        this.elementCodec = elementCodec;
        this.allowInline = allowInline;
    }

    public static <E> RegistryFileCodec<E> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        return create(registryKey, elementCodec, true);
    }

    public static <E> RegistryFileCodec<E> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec, boolean allowInline) {
        return new RegistryFileCodec<>(registryKey, elementCodec, allowInline);
    }

    @Override
    public <T> DataResult<Holder<E>> parse(DynamicOps<T> ops, T input) {
        DataResult<String> id = ops.getStringValue(input);
        if (id.isError()) {
            return allowInline ? elementCodec.parse(ops, input).map(Holder::direct)
                    : DataResult.error(() -> "Inline definitions not allowed here: " + input);
        }
        return ResourceLocation.read(id.getOrThrow()).flatMap(location -> {
            ResourceKey<E> key = ResourceKey.create(registryKey, location);
            // Plain DynamicOps end in an error here. Minecraft's codec instead decodes the input
            // inline with the element codec when the ops are not RegistryOps.
            Optional<HolderGetter<E>> getter = ops instanceof RegistryOps<T> registryOps ? registryOps.getter(registryKey) : Optional.empty();
            if (getter.isEmpty()) {
                return DataResult.error(() -> "Can't find registry " + registryKey.location() + " to resolve " + location);
            }
            return getter.get().get(key).<DataResult<Holder<E>>>map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Failed to get element " + key));
        });
    }

    @Override
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Holder<E> value) {
        // The key is written whatever the ops, whereas Minecraft writes a holder inline unless the
        // ops are RegistryOps.
        Optional<ResourceKey<E>> key = value.unwrapKey();
        if (key.isPresent()) {
            return DataResult.success(ops.createString(key.get().location().toString()));
        }
        return allowInline ? elementCodec.encodeStart(ops, value.value())
                : DataResult.error(() -> "Inline definitions not allowed here: " + value);
    }
}
