// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.ICapabilityProvider: answers a capability for an object and context (plain, written from the mod's calls).
package net.neoforged.neoforge.capabilities;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable
    T getCapability(O object, C context);
}
