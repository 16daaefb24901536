// Stand-in for Minecraft's net.minecraft.client.gui.screens.TitleScreen: skeleton, written from the mod's calls.
package net.minecraft.client.gui.screens;

public class TitleScreen {
}
