// Stand-in for Minecraft's net.minecraft.core.component.DataComponentPatch: the components set on a stack (plain, written from the mod's calls).
package net.minecraft.core.component;

import java.util.Map;

public final class DataComponentPatch {
    private final Map<DataComponentType<?>, Object> components;

    public DataComponentPatch(Map<DataComponentType<?>, Object> components) {
        this.components = Map.copyOf(components);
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
