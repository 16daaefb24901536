// Stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEvent: a vibration-style game event kind (plain; nothing listens in the stand-in).
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> ITEM_INTERACT_FINISH = Holder.direct(new GameEvent(16));
}
