// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager: the loaded advancements by id (plain, written from the mod's calls).
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** Replaces the loaded advancements (done by the data reload). */
    public void replace(Collection<AdvancementHolder> loaded) {
        advancements.clear();
        loaded.forEach(holder -> advancements.put(holder.id(), holder));
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
