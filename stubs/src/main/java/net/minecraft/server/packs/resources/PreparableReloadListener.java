// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener: data reloaded from a resource manager; the stand-in game calls reload directly on its thread.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager);
}
