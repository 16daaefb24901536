// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: the receiving side's player and work queue for a payload (plain, written from the mod's calls).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
