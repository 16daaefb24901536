// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: records the text, tooltips, items and textures drawn so tests can read a screen (plain, written from the mod's calls).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /** Every string drawn, in order (labels, readouts, widget messages). */
    public final List<String> texts = new ArrayList<>();
    /** Every tooltip line drawn, in order. */
    public final List<String> tooltips = new ArrayList<>();
    /** Every item stack drawn, in order. */
    public final List<ItemStack> items = new ArrayList<>();
    /** Every texture blitted, in order. */
    public final List<ResourceLocation> blits = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blits.add(texture);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltips.add(text.getString());
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        tooltips.add(stack.getHoverName().getString());
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        lines.forEach(line -> tooltips.add(line.getString()));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            items.add(stack);
        }
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }
}
