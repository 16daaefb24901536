// Stand-in for Minecraft's net.minecraft.client.Options: the client's key bindings (plain, written from the mod's calls).
package net.minecraft.client;

public class Options {
    /** Right mouse button. */
    public final KeyMapping keyUse = new KeyMapping("key.use", 1, "key.categories.gameplay");
}
