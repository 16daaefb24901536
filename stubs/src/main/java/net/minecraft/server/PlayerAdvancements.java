// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements: the advancements a player was awarded (plain, written from the mod's calls).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return this.progress.computeIfAbsent(advancement, holder -> new AdvancementProgress(holder.value().criteria().keySet()));
    }

    /** Grants one criterion; true if it was newly granted. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return this.getOrStartProgress(advancement).grantProgress(criterion);
    }
}
