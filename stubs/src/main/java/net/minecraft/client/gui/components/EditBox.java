// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: skeleton, written from the mod's calls.
package net.minecraft.client.gui.components;

public class EditBox {
}
