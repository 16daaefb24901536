// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress: which criteria of an advancement a player has (plain, written from the mod's calls).
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(Set<String> criteria) {
        this.criteria = Set.copyOf(criteria);
    }

    public boolean grantProgress(String criterion) {
        return this.criteria.contains(criterion) && this.completed.add(criterion);
    }

    public boolean isDone() {
        return !this.criteria.isEmpty() && this.completed.containsAll(this.criteria);
    }

}
