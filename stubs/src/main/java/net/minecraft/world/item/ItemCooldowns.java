// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns: per-player item cooldowns counted in ticks (plain, written from the mod's calls).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(Item item, float partialTicks) {
        int[] cooldown = cooldowns.get(item);
        if (cooldown == null) {
            return 0.0F;
        }
        float total = cooldown[1] - cooldown[0];
        float left = cooldown[1] - (tickCount + partialTicks);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void addCooldown(Item item, int ticks) {
        if (ticks > 0) {
            cooldowns.put(item, new int[] {tickCount, tickCount + ticks});
        } else {
            cooldowns.remove(item);
        }
    }

    /** Takes over another's cooldowns, as the client's copy of its server player's (the stand-in game's cooldown sync). */
    public void copyFrom(ItemCooldowns other) {
        cooldowns.clear();
        int shift = tickCount - other.tickCount;
        other.cooldowns.forEach((item, cooldown) -> cooldowns.put(item, new int[] {cooldown[0] + shift, cooldown[1] + shift}));
    }

    /** Advances the clock one tick; the owning player calls this every tick. */
    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(cooldown -> cooldown[1] <= tickCount);
    }
}
