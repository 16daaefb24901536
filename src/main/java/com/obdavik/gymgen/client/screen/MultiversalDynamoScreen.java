/*
 * Draws the client screen for a multiblock dynamo: a textured background with an energy bar and an
 * animated essence tank, a column of status readouts built from values the menu exposes, and two
 * overlays, a help panel and a side configuration panel opened from a cog. Each frame,
 * super.render runs renderBg and renderLabels, and then render layers the cog and config panel,
 * the help button and panel, and the tooltips on top. The flags sideConfigOpen and helpOpen are
 * shared state: mouseClicked sets them and rendering reads them. Config toggles are not applied
 * locally; they are sent to the server as packets carrying the menu's block position.
 */
package com.obdavik.gymgen.client.screen;

import com.obdavik.gymgen.machine.EssenceType;
import com.obdavik.gymgen.menu.MultiversalDynamoMenu;
import com.obdavik.gymgen.network.SetDynamoAutomationPayload;
import com.obdavik.gymgen.network.SetMultiblockGuidePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MultiversalDynamoScreen extends AbstractContainerScreen<MultiversalDynamoMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("gymgen", "textures/gui/multiversal_dynamo.png");
    private static final ResourceLocation COG_TEXTURE = ResourceLocation.fromNamespaceAndPath("gymgen", "textures/gui/machine_config_cog.png");
    /**
     * The cog, the help button and the config panel are all placed from leftPos plus this width
     * rather than from imageWidth, so changing IMAGE_WIDTH does not move them.
     */
    private static final int BASE_GUI_WIDTH = 224;
    private static final int IMAGE_WIDTH = 250;
    /**
     * Size of the texture sheet passed to blit, so UVs are pixel offsets into a 298 by 256 sheet
     * of which only the top-left imageWidth by imageHeight region is drawn.
     */
    private static final int TEXTURE_WIDTH = 298;
    private static final int TEXTURE_HEIGHT = 256;
    private static final int INVENTORY_X = 47;
    private static final int INVENTORY_LABEL_Y = 114;
    private static final int TEXT_X = 60;
    private static final int TEXT_WIDTH = 136;
    private static final int DISPLAY_TEXT_Y_OFFSET = 5;
    /**
     * Opaque ARGB text colours for the readouts; renderLabels and essenceColor pick one per line
     * to show good, warning, bad or neutral state.
     */
    private static final int READOUT_INFO = 0xFFEAF7FF;
    private static final int READOUT_GOOD = 0xFF9DFFD0;
    private static final int READOUT_WARN = 0xFFFFDC8A;
    private static final int READOUT_BAD = 0xFFFF9D9D;
    private static final int READOUT_MUTED = 0xFFD6E4EE;
    /**
     * Upper bound on readout scale, so even short labels are drawn at 78% size and long ones
     * shrink further to fit TEXT_WIDTH.
     */
    private static final float READOUT_MAX_SCALE = 0.78F;
    private static final int ENERGY_X = 203;
    private static final int ENERGY_Y = 20;
    private static final int ENERGY_WIDTH = 12;
    private static final int ENERGY_HEIGHT = 62;
    /**
     * The fill area sits 2 pixels inside the frame on every side, giving an 8 by 58 pixel area
     * inside the 12 by 62 frame; the essence tank below uses the same layout.
     */
    private static final int ENERGY_FILL_X = ENERGY_X + 2;
    private static final int ENERGY_FILL_Y = ENERGY_Y + 2;
    private static final int ENERGY_FILL_WIDTH = ENERGY_WIDTH - 4;
    private static final int ENERGY_FILL_HEIGHT = ENERGY_HEIGHT - 4;
    private static final int ESSENCE_X = 37;
    private static final int ESSENCE_Y = 20;
    private static final int ESSENCE_WIDTH = 12;
    private static final int ESSENCE_HEIGHT = 62;
    private static final int ESSENCE_FILL_X = ESSENCE_X + 2;
    private static final int ESSENCE_FILL_Y = ESSENCE_Y + 2;
    private static final int ESSENCE_FILL_WIDTH = ESSENCE_WIDTH - 4;
    private static final int ESSENCE_FILL_HEIGHT = ESSENCE_HEIGHT - 4;
    /**
     * Edge of the square cells the essence tank is tiled with; the 8-pixel fill width gives 4
     * columns of cells.
     */
    private static final int TANK_CELL_SIZE = 2;
    private static final int CONFIG_COG_SIZE = 12;
    /**
     * The cog's left edge is 18 pixels left of the BASE_GUI_WIDTH edge, so it sits at leftPos +
     * 206.
     */
    private static final int CONFIG_COG_RIGHT_OFFSET = 18;
    private static final int CONFIG_COG_Y = 5;
    private static final int CONFIG_PANEL_WIDTH = 170;
    private static final int CONFIG_PANEL_PADDING = 7;
    /**
     * Height of each clickable config row; handleDynamoConfigClick uses the same value to map a
     * click's Y to a row.
     */
    private static final int CONFIG_ROW_HEIGHT = 13;
    private static final int CONFIG_BUTTON_X = 116;
    private static final int CONFIG_BUTTON_WIDTH = 46;
    private static final int ESSENCE_CYAN = 0xFF4FAFAF;
    private static final int ESSENCE_AZURE = 0xFF4F87AF;
    private static final int ESSENCE_VIOLET = 0xFF7F4FAF;
    private static final int ESSENCE_VERDANT = 0xFF4FAF7F;
    private static final int ESSENCE_DEEP = 0xFF29485D;
    private static final int ESSENCE_MID = 0xFF376E81;
    private static final int ESSENCE_HIGHLIGHT = 0xFFD5F7FF;
    private static final int ESSENCE_SURFACE = 0xFFB6EFF0;
    /**
     * Base colours for DIMENSIONAL_PALETTE, indexed by hashed noise in renderEssenceTank.
     */
    private static final int[] ESSENCE_TANK_PALETTE = new int[] {
        ESSENCE_DEEP,
        ESSENCE_MID,
        ESSENCE_CYAN,
        ESSENCE_AZURE,
        ESSENCE_VERDANT,
        ESSENCE_VIOLET
    };
    /**
     * Each palette holds a dark colour blended in by depth, a mid colour for moving bands, a
     * highlight for sparkles, a surface colour for the top line, and six base colours chosen per
     * cell.
     */
    private static final EssencePalette DIMENSIONAL_PALETTE = new EssencePalette(
        ESSENCE_DEEP,
        ESSENCE_MID,
        ESSENCE_HIGHLIGHT,
        ESSENCE_SURFACE,
        ESSENCE_TANK_PALETTE
    );
    private static final EssencePalette WORLD_PALETTE = new EssencePalette(
        0xFF163D4B,
        0xFF256C66,
        0xFFD9FFF1,
        0xFF94EACD,
        new int[] {0xFF1B6E55, 0xFF24936C, 0xFF2E7FC6, 0xFF5FBEE7, 0xFF55C76F, 0xFF1F594D}
    );
    private static final EssencePalette NETHER_PALETTE = new EssencePalette(
        0xFF3D0806,
        0xFF8A1A10,
        0xFFFFD27A,
        0xFFFF7A2F,
        new int[] {0xFF6F0B08, 0xFFC52A14, 0xFFE85A18, 0xFFFF8A24, 0xFF4A0504, 0xFFD64212}
    );
    private static final EssencePalette HOLY_PALETTE = new EssencePalette(
        0xFF4B4A37,
        0xFF9C8F52,
        0xFFFFFFFF,
        0xFFEFFFD6,
        new int[] {0xFFB6D7D8, 0xFFE7DA8A, 0xFFFFF4B1, 0xFFBFEFFF, 0xFF8BC5CC, 0xFFD8C76B}
    );
    private static final EssencePalette BUMBLE_PALETTE = new EssencePalette(
        0xFF4A3106,
        0xFF9D6B12,
        0xFFFFF0A8,
        0xFFFFC842,
        new int[] {0xFF6C4B0C, 0xFFB87F18, 0xFFE7A826, 0xFFFFD45A, 0xFF3A2907, 0xFFFFB21F}
    );
    private static final EssencePalette DARK_PALETTE = new EssencePalette(
        0xFF071F24,
        0xFF123A43,
        0xFF7FE6E1,
        0xFF3B9B99,
        new int[] {0xFF061417, 0xFF0E2C34, 0xFF174C58, 0xFF246B6D, 0xFF0A242A, 0xFF2C8481}
    );
    private static final EssencePalette STARLIGHT_PALETTE = new EssencePalette(
        0xFF17183F,
        0xFF324A8A,
        0xFFE3E6FF,
        0xFFB7C7FF,
        new int[] {0xFF23216F, 0xFF3D60B6, 0xFF6756C8, 0xFF8FA5FF, 0xFF1A2C59, 0xFF4B77D1}
    );
    private static final EssencePalette DECAYING_PALETTE = new EssencePalette(
        0xFF26351E,
        0xFF5D6B35,
        0xFFD8DE88,
        0xFFB6C665,
        new int[] {0xFF354326, 0xFF68753B, 0xFF9B8442, 0xFFB56B36, 0xFF455A2D, 0xFF7C8B45}
    );
    private static final EssencePalette END_PALETTE = new EssencePalette(
        0xFF231436,
        0xFF593179,
        0xFFE6E087,
        0xFFB66CFF,
        new int[] {0xFF3A1F5E, 0xFF6E3AA0, 0xFF9D55D6, 0xFFE4C750, 0xFF22113E, 0xFF7C4BC6}
    );
    private static final EssencePalette TEMPORAL_PALETTE = new EssencePalette(
        0xFF071C36,
        0xFF155B94,
        0xFFE0FBFF,
        0xFF80EFFF,
        new int[] {0xFF0B2B55, 0xFF1264A8, 0xFF1A95D6, 0xFF4FD7FF, 0xFF9AFAFF, 0xFF2F7DDE}
    );

    /**
     * Only mouseClicked changes these flags, and opening either one clears the other, so at most
     * one overlay is open at a time; while either is open the hover tooltips are suppressed.
     */
    private boolean sideConfigOpen;
    private boolean helpOpen;

    public MultiversalDynamoScreen(MultiversalDynamoMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = IMAGE_WIDTH;
        // imageHeight is 208, so the blit in renderBg reads a 250 by 208 region of the sheet.
        this.imageHeight = 208;
        this.titleLabelX = 32;
        this.titleLabelY = 6;
        this.inventoryLabelX = INVENTORY_X;
        this.inventoryLabelY = INVENTORY_LABEL_Y;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Drawn first so that the bars and tank painted after it appear on top.
        guiGraphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        MachineEnergyBar.renderFrame(guiGraphics, leftPos + ENERGY_X, topPos + ENERGY_Y, ENERGY_WIDTH, ENERGY_HEIGHT);
        // The menu scales stored energy to the 58-pixel fill height; the fill is drawn only when
        // that height is positive, leaving an empty frame otherwise.
        int energyHeight = menu.getScaledEnergy(ENERGY_FILL_HEIGHT);
        if (energyHeight > 0) {
            MachineEnergyBar.renderFill(
                guiGraphics,
                leftPos + ENERGY_FILL_X,
                topPos + ENERGY_FILL_Y,
                ENERGY_FILL_WIDTH,
                ENERGY_FILL_HEIGHT,
                energyHeight
            );
        }
        // The essence level is scaled the same way, and renderEssenceTank is called only for a
        // positive height, which it relies on when it computes its rows.
        int essenceHeight = menu.getScaledEssence(ESSENCE_FILL_HEIGHT);
        if (essenceHeight > 0) {
            // The tank is drawn with TEMPORAL_PALETTE here, whatever the local essence type is.
            renderEssenceTank(guiGraphics, essenceHeight, TEMPORAL_PALETTE);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Label coordinates here are relative to the GUI origin, because AbstractContainerScreen
        // translates to leftPos/topPos before calling renderLabels.
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 0xFF3F3F3F, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF3F3F3F, false);
        // Six readouts are stacked 12 pixels apart, starting at ENERGY_FILL_Y + 5 = 27 and ending
        // at 87, between the essence tank and the energy bar.
        drawReadout(guiGraphics, Component.translatable(menu.isStructureValid()
            ? "container.gymgen.multiversal_dynamo.valid"
            : "container.gymgen.multiversal_dynamo.invalid"), TEXT_X, ENERGY_FILL_Y + DISPLAY_TEXT_Y_OFFSET, TEXT_WIDTH,
            menu.isStructureValid() ? READOUT_GOOD : READOUT_BAD);
        drawReadout(guiGraphics, Component.translatable("container.gymgen.multiversal_dynamo.output", menu.getOutputRate()),
            TEXT_X, ENERGY_FILL_Y + DISPLAY_TEXT_Y_OFFSET + 12, TEXT_WIDTH, READOUT_INFO);
        drawReadout(guiGraphics, Component.translatable("container.gymgen.multiversal_dynamo.anchors",
            menu.getActiveAnchorCount(), menu.getLinkedAnchorCount()), TEXT_X, ENERGY_FILL_Y + DISPLAY_TEXT_Y_OFFSET + 24, TEXT_WIDTH, READOUT_INFO);
        drawReadout(
            guiGraphics,
            Component.translatable("container.gymgen.multiversal_dynamo.bonus", menu.getRingBonusText()),
            TEXT_X,
            ENERGY_FILL_Y + DISPLAY_TEXT_Y_OFFSET + 36,
            TEXT_WIDTH,
            menu.getRingBonusTenths() > 0 ? READOUT_GOOD : READOUT_MUTED
        );
        drawReadout(guiGraphics, essenceStatus(), TEXT_X, ENERGY_FILL_Y + DISPLAY_TEXT_Y_OFFSET + 48, TEXT_WIDTH, essenceColor());
        // Parts count as linked only when both the fuel input and the energy output are valid; if
        // either is missing the line turns red.
        drawReadout(guiGraphics, Component.translatable(menu.isFuelInputValid() && menu.isEnergyOutputValid()
            ? "container.gymgen.multiversal_dynamo.parts_linked"
            : "container.gymgen.multiversal_dynamo.parts_missing"), TEXT_X, ENERGY_FILL_Y + DISPLAY_TEXT_Y_OFFSET + 60, TEXT_WIDTH,
            menu.isFuelInputValid() && menu.isEnergyOutputValid() ? READOUT_GOOD : READOUT_BAD);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background, slots and labels first, so everything after it is
        // painted over them.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        if (!sideConfigOpen && !helpOpen) {
            MachineTooltipOverlay.render(guiGraphics, () -> renderTooltip(guiGraphics, mouseX, mouseY));
        }
        // The config cog is drawn every frame, and the panel only when open; both sit above the
        // tooltip layer because they are pushed forward in Z.
        renderDynamoConfig(guiGraphics, mouseX, mouseY);
        MachineHelpOverlay.renderButton(guiGraphics, font, leftPos, topPos, BASE_GUI_WIDTH, helpOpen, mouseX, mouseY);
        if (helpOpen) {
            MachineHelpOverlay.renderPanel(
                guiGraphics,
                font,
                leftPos,
                topPos,
                BASE_GUI_WIDTH,
                "container.gymgen.multiversal_dynamo.help.title",
                "container.gymgen.multiversal_dynamo.help.structure",
                "container.gymgen.multiversal_dynamo.help.link",
                "container.gymgen.multiversal_dynamo.help.essence",
                "container.gymgen.multiversal_dynamo.help.output"
            );
        }
        // isHovering adds leftPos/topPos to these GUI-relative coordinates before testing the
        // mouse against the energy frame.
        if (!sideConfigOpen && !helpOpen && isHovering(ENERGY_X, ENERGY_Y, ENERGY_WIDTH, ENERGY_HEIGHT, mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(guiGraphics, font, Component.translatable(
                "container.gymgen.machine.energy_stored",
                menu.getStoredEnergy(),
                menu.getEnergyCapacity()
            ), mouseX, mouseY);
        }
        if (!sideConfigOpen && !helpOpen && isHovering(ESSENCE_X, ESSENCE_Y, ESSENCE_WIDTH, ESSENCE_HEIGHT, mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(guiGraphics, font, essenceTooltip(), mouseX, mouseY);
        }
        // The same position test that mouseClicked uses for the help button doubles here as a
        // hover check for that button's tooltip.
        if (!sideConfigOpen && !helpOpen
            && MachineHelpOverlay.isHelpClicked(leftPos, topPos, BASE_GUI_WIDTH, mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(
                guiGraphics,
                font,
                Component.translatable("container.gymgen.machine.help.tooltip"),
                mouseX,
                mouseY
            );
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks are checked in priority order: help button, cog, then any left click while help
        // is open closes it, then config panel clicks. Only button 0 is handled here; other
        // buttons always fall through to the container.
        if (button == 0 && MachineHelpOverlay.isHelpClicked(leftPos, topPos, BASE_GUI_WIDTH, mouseX, mouseY)) {
            helpOpen = !helpOpen;
            sideConfigOpen = false;
            return true;
        }
        if (button == 0 && isDynamoConfigCogClicked(mouseX, mouseY)) {
            sideConfigOpen = !sideConfigOpen;
            helpOpen = false;
            return true;
        }
        // While help is open, a left click anywhere else only closes it and is consumed, so slots
        // under the panel do not receive it.
        if (button == 0 && helpOpen) {
            helpOpen = false;
            return true;
        }
        // While the config panel is open, every left click not on the help button or cog is
        // consumed by handleDynamoConfigClick, which never returns false.
        if (button == 0 && sideConfigOpen) {
            return handleDynamoConfigClick(mouseX, mouseY);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void renderDynamoConfig(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Translating to Z 500 keeps the cog and panel above items and slot highlights drawn at
        // lower depths.
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0.0F, 0.0F, 500.0F);
        // The finally block pops the pose even on the early return when the panel is closed,
        // keeping the push/pop pair balanced.
        try {
            renderDynamoConfigCog(guiGraphics);
            if (!sideConfigOpen) {
                return;
            }

            // The panel spans leftPos + 48 to leftPos + 218 and topPos + 21 to topPos + 82;
            // handleDynamoConfigClick repeats these numbers, so change both together.
            int panelX = configPanelX();
            int panelY = topPos + 21;
            int panelHeight = 61;
            guiGraphics.fill(panelX, panelY, panelX + CONFIG_PANEL_WIDTH, panelY + panelHeight, 0xFF282C33);
            guiGraphics.fill(panelX + 1, panelY + 1, panelX + CONFIG_PANEL_WIDTH - 1, panelY + panelHeight - 1, 0xFFD2D2D2);
            guiGraphics.fill(panelX + 2, panelY + 2, panelX + CONFIG_PANEL_WIDTH - 2, panelY + panelHeight - 2, 0xFF3A3F47);
            guiGraphics.drawString(
                font,
                Component.translatable("container.gymgen.multiversal_dynamo.config.title"),
                panelX + CONFIG_PANEL_PADDING,
                panelY + 6,
                0xFFE8EEF8,
                false
            );

            // Row indexes 0 and 1 set the alternating background shade, and their Y positions must
            // match the click bands in handleDynamoConfigClick.
            renderDynamoConfigRow(
                guiGraphics,
                panelX,
                configFirstRowY(panelY),
                0,
                Component.translatable("container.gymgen.multiversal_dynamo.config.fuel_input"),
                menu.isAutoFuelInputEnabled()
            );
            renderDynamoConfigRow(
                guiGraphics,
                panelX,
                configFirstRowY(panelY) + CONFIG_ROW_HEIGHT,
                1,
                Component.translatable("container.gymgen.machine.structure_guide"),
                menu.gymgen$isStructureGuideVisible()
            );
        } finally {
            guiGraphics.pose().popPose();
        }
    }

    private void renderDynamoConfigCog(GuiGraphics guiGraphics) {
        int x = leftPos + BASE_GUI_WIDTH - CONFIG_COG_RIGHT_OFFSET;
        int y = topPos + CONFIG_COG_Y;
        // The cog texture is a 12 by 24 strip with two frames; the V offset of 12 selects the
        // lower frame while the panel is open.
        guiGraphics.blit(COG_TEXTURE, x, y, 0.0F, sideConfigOpen ? CONFIG_COG_SIZE : 0.0F, CONFIG_COG_SIZE, CONFIG_COG_SIZE,
            CONFIG_COG_SIZE, CONFIG_COG_SIZE * 2);
    }

    private void renderDynamoConfigRow(GuiGraphics guiGraphics, int panelX, int rowY, int rowIndex, Component label, boolean enabled) {
        // The row band runs from one pixel above rowY to rowY + 12, inset 4 pixels from each panel
        // edge; even rows get the darker shade.
        guiGraphics.fill(
            panelX + 4,
            rowY - 1,
            panelX + CONFIG_PANEL_WIDTH - 4,
            rowY + CONFIG_ROW_HEIGHT - 1,
            (rowIndex & 1) == 0 ? 0xFF2D3440 : 0xFF38404D
        );
        // The label is shrunk to fit 103 pixels, which stops it before the on/off pill at offset
        // 116.
        drawLeftFittedLabel(guiGraphics, label, panelX + 8, rowY + 2, 103, 0xFFE8EEF8);
        drawConfigPill(
            guiGraphics,
            panelX + CONFIG_BUTTON_X,
            rowY + 1,
            Component.translatable(enabled ? "container.gymgen.multiversal_dynamo.config.on" : "container.gymgen.multiversal_dynamo.config.off"),
            enabled ? 0xFF2F6F82 : 0xFF5A3030
        );
    }

    private void drawConfigPill(GuiGraphics guiGraphics, int x, int y, Component label, int color) {
        // The pill is a 46 by 10 dark border with a 44 by 8 coloured inside: teal when enabled,
        // dark red when disabled.
        guiGraphics.fill(x, y, x + CONFIG_BUTTON_WIDTH, y + 10, 0xFF262A31);
        guiGraphics.fill(x + 1, y + 1, x + CONFIG_BUTTON_WIDTH - 1, y + 9, color);
        // The 42-pixel text width starts 2 pixels in, so the scaled label stays within the pill's
        // coloured inside.
        drawFittedLabel(guiGraphics, label, x + 2, y + 1, 42);
    }

    private void drawLeftFittedLabel(GuiGraphics guiGraphics, Component label, int x, int y, int width, int color) {
        int textWidth = font.width(label);
        // An empty label or a non-positive width returns early, which also prevents the division
        // by zero below.
        if (textWidth <= 0 || width <= 0) {
            return;
        }
        // Scale is capped at 1, so labels only shrink; for example, a 130-pixel label in 103
        // pixels scales to about 0.79.
        float scale = Math.min(1.0F, (float) width / textWidth);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(font, label, 0, 0, color, false);
        guiGraphics.pose().popPose();
    }

    private void drawFittedLabel(GuiGraphics guiGraphics, Component label, int x, int y, int width) {
        int textWidth = font.width(label);
        if (textWidth <= 0 || width <= 0) {
            return;
        }
        // Same fitting as drawLeftFittedLabel but always drawn in white; for example, a 50-pixel
        // word in the 42-pixel pill scales to 0.84.
        float scale = Math.min(1.0F, (float) width / textWidth);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(font, label, 0, 0, 0xFFFFFFFF, false);
        guiGraphics.pose().popPose();
    }

    private boolean handleDynamoConfigClick(double mouseX, double mouseY) {
        int panelX = configPanelX();
        int panelY = topPos + 21;
        int firstRowY = configFirstRowY(panelY);
        int panelHeight = 61;
        // A click outside the panel closes it and is consumed, so it never reaches a slot behind
        // the panel.
        if (mouseX < panelX || mouseX >= panelX + CONFIG_PANEL_WIDTH || mouseY < panelY || mouseY >= panelY + panelHeight) {
            sideConfigOpen = false;
            return true;
        }
        // With firstRowY at topPos + 43, the first row covers Y 43 to 55 and the second 56 to 68,
        // relative to topPos.
        if (mouseY >= firstRowY && mouseY < firstRowY + CONFIG_ROW_HEIGHT) {
            // The packet carries the negation of the state the menu currently reports; the client
            // flag only changes once the server's new state comes back through the menu.
            PacketDistributor.sendToServer(new SetDynamoAutomationPayload(menu.gymgen$getBlockPos(), !menu.isAutoFuelInputEnabled()));
            return true;
        }
        if (mouseY >= firstRowY + CONFIG_ROW_HEIGHT && mouseY < firstRowY + CONFIG_ROW_HEIGHT * 2) {
            PacketDistributor.sendToServer(new SetMultiblockGuidePayload(menu.gymgen$getBlockPos(), !menu.gymgen$isStructureGuideVisible()));
            return true;
        }
        // Clicks inside the panel but outside both rows, such as on the title, are consumed
        // without effect.
        return true;
    }

    private boolean isDynamoConfigCogClicked(double mouseX, double mouseY) {
        int x = leftPos + BASE_GUI_WIDTH - CONFIG_COG_RIGHT_OFFSET;
        int y = topPos + CONFIG_COG_Y;
        return isInside(mouseX, mouseY, x, y, CONFIG_COG_SIZE, CONFIG_COG_SIZE);
    }

    /**
     * Bounds are half-open: the left and top edges are inside, the right and bottom edges are
     * outside.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private int configPanelX() {
        // Right-aligns the panel 6 pixels inside the BASE_GUI_WIDTH edge: 224 − 170 − 6 gives
        // leftPos + 48.
        return leftPos + BASE_GUI_WIDTH - CONFIG_PANEL_WIDTH - 6;
    }

    private int configFirstRowY(int panelY) {
        // Rows start 22 pixels below the panel top, leaving room for the title drawn at panelY +
        // 6.
        return panelY + 22;
    }

    private void renderEssenceTank(GuiGraphics guiGraphics, int essenceHeight, EssencePalette palette) {
        int x1 = leftPos + ESSENCE_FILL_X;
        int bottom = topPos + ESSENCE_FILL_Y + ESSENCE_FILL_HEIGHT;
        int top = bottom - essenceHeight;
        // The animation advances one frame every 170 ms of wall-clock time, independent of tick
        // rate and partialTick.
        long frame = System.currentTimeMillis() / 170L;
        int columns = (int) Math.ceil((double) ESSENCE_FILL_WIDTH / TANK_CELL_SIZE);
        // Rows round up, so a partial top row is still drawn; for example, height 5 gives 3 rows
        // of heights 2, 2 and 1.
        int rows = (int) Math.ceil((double) essenceHeight / TANK_CELL_SIZE);

        // Fill from the bottom in screen-space cells; the topmost cell is clamped to the fill height.
        for (int row = 0; row < rows; row++) {
            int pixelBottom = bottom - row * TANK_CELL_SIZE;
            // Clamping to top trims the last row; with height 5 its pixelBottom is bottom − 4 and
            // pixelTop is max(bottom − 5, bottom − 6) = bottom − 5, a 1-pixel row.
            int pixelTop = Math.max(top, pixelBottom - TANK_CELL_SIZE);
            int drawHeight = pixelBottom - pixelTop;
            if (drawHeight <= 0) {
                continue;
            }
            // Depth runs from 0 at the bottom row to 1 at the top, then is scaled by 0.18; with 3
            // rows the rows blend 0%, 9% and 18% toward the deep colour. A single row is given
            // depth 0 to avoid dividing by zero.
            double depth = rows <= 1 ? 0.0D : (double) row / (rows - 1);
            for (int column = 0; column < columns; column++) {
                int drawX = x1 + column * TANK_CELL_SIZE;
                // Clips a last column that would overrun the fill width; this matters only if the
                // width is not a multiple of the cell size.
                int drawWidth = Math.min(TANK_CELL_SIZE, x1 + ESSENCE_FILL_WIDTH - drawX);
                if (drawWidth <= 0) {
                    continue;
                }
                int noise = noise(column, row, frame);
                // floorMod maps the possibly negative hash to a valid index in the six-entry
                // colour array.
                int color = palette.colors()[Math.floorMod(noise, palette.colors().length)];
                color = lerpColor(color, palette.deep(), depth * 0.18D);
                // Marks every fourth row for a mid-colour tint; because frame is added, the marked
                // rows step one row toward the bottom each frame.
                if (((row + frame) & 3) == 0) {
                    color = lerpColor(color, palette.mid(), 0.18D);
                }
                // Masking with 7 also works when column − row is negative, giving diagonal
                // highlight stripes every eighth diagonal that shift each frame.
                if (((column - row + frame) & 7) == 0) {
                    color = lerpColor(color, palette.highlight(), 0.32D);
                }
                // A second hash at offset coordinates, using frame / 2 so it changes every 340 ms,
                // replaces a cell with the plain highlight when hash bits 1 to 4 are all zero.
                if (((noise(column + 11, row - 3, frame / 2L) >>> 1) & 15) == 0) {
                    color = palette.highlight();
                }
                guiGraphics.fill(drawX, pixelTop, drawX + drawWidth, pixelTop + drawHeight, color);
            }
        }

        // The surface line works per pixel column rather than per cell, and is skipped when the
        // fill is under one cell high.
        if (essenceHeight >= TANK_CELL_SIZE) {
            for (int column = 0; column < ESSENCE_FILL_WIDTH; column++) {
                int shimmer = noise(column, essenceHeight, frame);
                int color = (shimmer & 1) == 0 ? palette.surface() : lerpColor(palette.surface(), palette.mid(), 0.45D);
                guiGraphics.fill(x1 + column, top, x1 + column + 1, top + 1, color);
                // The extra sparkle pixel under the surface is drawn only where the shimmer's low
                // three bits are zero and a second fill row exists.
                if ((shimmer & 7) == 0 && top + 1 < bottom) {
                    guiGraphics.fill(x1 + column, top + 1, x1 + column + 1, top + 2, lerpColor(color, palette.highlight(), 0.35D));
                }
            }
        }
    }

    private Component essenceStatus() {
        // An id that EssenceType.byId cannot resolve shows the unsupported message instead of the
        // storage amounts.
        EssenceType localEssence = EssenceType.byId(menu.getLocalEssenceTypeId());
        if (localEssence == null) {
            return Component.translatable("container.gymgen.multiversal_dynamo.local_unsupported");
        }
        return Component.translatable(
            "container.gymgen.multiversal_dynamo.essence_storage",
            menu.getFuelEssence(),
            menu.getFuelEssenceCapacity()
        );
    }

    private Component essenceTooltip() {
        return Component.translatable(
            "container.gymgen.multiversal_dynamo.essence_storage",
            menu.getFuelEssence(),
            menu.getFuelEssenceCapacity()
        );
    }

    private int essenceColor() {
        // Checks the raw id for −1 rather than resolving it; an empty store counts as a warning
        // only if no essence ticks remain either.
        if (menu.getLocalEssenceTypeId() == -1) {
            return READOUT_BAD;
        }
        if (menu.getFuelEssence() <= 0 && menu.getEssenceTicks() <= 0) {
            return READOUT_WARN;
        }
        return READOUT_GOOD;
    }

    private void drawReadout(GuiGraphics guiGraphics, Component label, int x, int y, int width, int color) {
        int textWidth = font.width(label);
        if (textWidth <= 0) {
            return;
        }

        // For example, a 200-pixel label in 136 pixels scales to 0.68, while a 100-pixel label
        // would reach 1.36 and is held at 0.78. Readouts are drawn with a shadow, unlike the
        // config labels.
        float scale = Math.min(READOUT_MAX_SCALE, (float) width / textWidth);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(font, label, 0, 0, color, true);
        guiGraphics.pose().popPose();
    }

    /**
     * Hashes a cell position and frame by multiplying and xor-shifting so that nearby inputs give
     * unrelated bits. The same inputs always give the same value, and the result is the low 32
     * bits, which may be negative.
     */
    private static int noise(long x, long y, long frame) {
        long value = x * 341873128712L;
        value ^= y * 132897987541L;
        value ^= frame * 42317861L;
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        value *= -4265267296055464877L;
        value ^= value >>> 33;
        return (int) value;
    }

    private static int lerpColor(int from, int to, double delta) {
        // Delta is clamped to 0 to 1, and alpha is interpolated along with the colour channels.
        double clamped = Math.max(0.0D, Math.min(1.0D, delta));
        int a = lerpChannel((from >>> 24) & 0xFF, (to >>> 24) & 0xFF, clamped);
        int r = lerpChannel((from >>> 16) & 0xFF, (to >>> 16) & 0xFF, clamped);
        int g = lerpChannel((from >>> 8) & 0xFF, (to >>> 8) & 0xFF, clamped);
        int b = lerpChannel(from & 0xFF, to & 0xFF, clamped);
        return a << 24 | r << 16 | g << 8 | b;
    }

    private static int lerpChannel(int from, int to, double delta) {
        // Rounds to the nearest integer; for example, blending 0 toward 255 at 0.18 gives
        // round(45.9) = 46.
        return (int) Math.round(from + (to - from) * delta);
    }

    /**
     * Maps each listed essence type to its palette; null and any unlisted type get
     * DIMENSIONAL_PALETTE.
     */
    private static EssencePalette paletteFor(EssenceType type) {
        if (type == null) {
            return DIMENSIONAL_PALETTE;
        }
        if (type == EssenceType.WORLD) {
            return WORLD_PALETTE;
        }
        if (type == EssenceType.NETHER) {
            return NETHER_PALETTE;
        }
        if (type == EssenceType.HOLY) {
            return HOLY_PALETTE;
        }
        if (type == EssenceType.BUMBLE) {
            return BUMBLE_PALETTE;
        }
        if (type == EssenceType.DARK) {
            return DARK_PALETTE;
        }
        if (type == EssenceType.STARLIGHT) {
            return STARLIGHT_PALETTE;
        }
        if (type == EssenceType.DECAYING) {
            return DECAYING_PALETTE;
        }
        if (type == EssenceType.END) {
            return END_PALETTE;
        }
        return DIMENSIONAL_PALETTE;
    }

    /**
     * The colors array is indexed by noise modulo its length, so it must not be empty.
     */
    private record EssencePalette(int deep, int mid, int highlight, int surface, int[] colors) {
    }
}
