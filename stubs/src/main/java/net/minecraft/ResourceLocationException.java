// Stand-in for Minecraft's net.minecraft.ResourceLocationException: thrown for a malformed namespaced id (plain, written from the mod's calls).
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
