// Stand-in for Minecraft's net.minecraft.world.MenuProvider: something that names and builds a menu (plain, written from the mod's calls).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
