// Stand-in for Minecraft's net.minecraft.core.component.DataComponentPatch: the components set on a stack (plain, written from the mod's calls).
package net.minecraft.core.component;

import java.util.Map;
import java.util.Optional;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    private final Map<DataComponentType<?>, Object> components;

    public DataComponentPatch(Map<DataComponentType<?>, Object> components) {
        this.components = Map.copyOf(components);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> get(DataComponentType<? extends T> type) {
        return Optional.ofNullable((T) components.get(type));
    }

    public boolean isEmpty() {
        return components.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentPatch patch && components.equals(patch.components);
    }

    @Override
    public int hashCode() {
        return components.hashCode();
    }
}
