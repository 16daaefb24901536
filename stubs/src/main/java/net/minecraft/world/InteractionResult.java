// Stand-in for Minecraft's net.minecraft.world.InteractionResult: outcome of an interaction (plain, written from the mod's calls).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    public static InteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
