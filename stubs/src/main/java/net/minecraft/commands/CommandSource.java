// Stand-in for Minecraft's net.minecraft.commands.CommandSource: where command feedback goes (plain, written from the callers).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    void sendSystemMessage(Component message);
}
