/*
 * Client screen for the temporal assembler. It draws nine essence tanks, an energy bar, a progress
 * bar, a searchable and scrollable grid of temporal assembling recipes, a two-line status readout,
 * a side-config panel and a help overlay, reading every value from the menu on each frame.
 * Clicking a craftable recipe sends a start request to the server, and the config rows send
 * automation or structure-guide payloads. The click handlers close one overlay when they open the
 * other, and while either overlay is open, recipe clicks, the search box and hover tooltips are
 * blocked. The recipe list is rebuilt, filtered and sorted on each call, so the grid, clicks,
 * tooltips and scrolling all see the same order.
 */
package com.obdavik.gymgen.client.screen;

import com.obdavik.gymgen.block.entity.TemporalAssemblerBlockEntity;
import com.obdavik.gymgen.machine.EssenceType;
import com.obdavik.gymgen.menu.TemporalAssemblerMenu;
import com.obdavik.gymgen.network.SetMultiblockGuidePayload;
import com.obdavik.gymgen.network.SetTemporalAssemblerAutomationPayload;
import com.obdavik.gymgen.network.StartTemporalAssemblyPayload;
import com.obdavik.gymgen.recipe.TemporalAssemblingRecipe;
import com.obdavik.gymgen.registry.ModRecipeTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.PacketDistributor;

public final class TemporalAssemblerScreen extends AbstractContainerScreen<TemporalAssemblerMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("gymgen",
            "textures/gui/temporal_assembler.png");

    private static final ResourceLocation COG_TEXTURE = ResourceLocation.fromNamespaceAndPath("gymgen",
            "textures/gui/machine_config_cog.png");

    /**
     * The image is 352 wide but the sheet is 360 wide, so the blit in renderBg samples only the
     * left 352 columns of the texture.
     */
    private static final int IMAGE_WIDTH = 352;
    private static final int IMAGE_HEIGHT = 324;
    private static final int TEXTURE_WIDTH = 360;
    private static final int TEXTURE_HEIGHT = 324;

    private static final int RECIPE_GRID_X = 124;
    private static final int RECIPE_GRID_Y = 45;
    /**
     * 10 columns by 5 rows of 18-pixel cells form a 180 by 90 area, so one page holds 50 recipes.
     */
    private static final int RECIPE_COLUMNS = 10;
    private static final int RECIPE_ROWS = 5;
    private static final int RECIPE_CELL = 18;

    /**
     * Tank i starts at x = 17 + i * 11. For the ninth tank (i = 8) that is 105, so the strip ends
     * at 109, left of the recipe grid at 124.
     */
    private static final int TANK_X = 17;
    private static final int TANK_Y = 55;
    private static final int TANK_WIDTH = 4;
    private static final int TANK_HEIGHT = 58;
    private static final int TANK_SPACING = 11;
    private static final int ESSENCE_ICON_X = 14;
    private static final int ESSENCE_ICON_Y_OFFSET = 65;
    private static final int ESSENCE_ICON_SIZE = 10;
    /**
     * Items render at 16 pixels, so this scale draws each essence icon about 10 pixels wide.
     */
    private static final float ESSENCE_ICON_SCALE = 0.625F;

    /**
     * The 12 by 93 frame holds a fill inset 2 pixels on each side, so the fill area is 8 by 89.
     */
    private static final int ENERGY_X = 324;
    private static final int ENERGY_Y = 22;
    private static final int ENERGY_WIDTH = 12;
    private static final int ENERGY_HEIGHT = 93;

    private static final int PROGRESS_X = 124;
    private static final int PROGRESS_Y = 139;
    private static final int PROGRESS_WIDTH = 180;
    private static final int PROGRESS_HEIGHT = 8;

    private static final int OUTPUT_LABEL_X = 99;
    private static final int OUTPUT_LABEL_Y = 163;

    private static final int READOUT_X = 18;
    private static final int READOUT_Y = 32;
    private static final int READOUT_WIDTH = 88;
    private static final int READOUT_LINE_STEP = 7;
    private static final float READOUT_MAX_SCALE = 0.72F;

    private static final int SEARCH_X = 210;
    private static final int SEARCH_Y = 28;
    private static final int SEARCH_WIDTH = 92;
    private static final int SEARCH_HEIGHT = 12;

    /**
     * The cog sits 18 pixels in from the right edge of the image, 5 pixels below its top.
     */
    private static final int CONFIG_COG_SIZE = 12;
    private static final int CONFIG_COG_RIGHT_OFFSET = 18;
    private static final int CONFIG_COG_Y = 5;
    private static final int CONFIG_PANEL_WIDTH = 170;
    private static final int CONFIG_PANEL_PADDING = 7;
    private static final int CONFIG_ROW_HEIGHT = 13;
    /**
     * The on/off pill begins 116 pixels into the panel and is 46 wide, so it ends 8 pixels short
     * of the 170-pixel panel edge.
     */
    private static final int CONFIG_BUTTON_X = 116;
    private static final int CONFIG_BUTTON_WIDTH = 46;

    private static final int RECIPE_SCROLL_BAR_X = 308;
    private static final int RECIPE_SCROLL_BAR_Y = 46;
    private static final int RECIPE_SCROLL_BAR_HEIGHT = 88;

    private static final int READOUT_INFO = 0xFFEAF7FF;
    private static final int READOUT_GOOD = 0xFF9DFFD0;
    private static final int READOUT_WARN = 0xFFFFDC8A;
    private static final int READOUT_BAD = 0xFFFF9D9D;

    private static final int PANEL_OUTER = 0xFF282C33;
    private static final int PANEL_TRIM = 0xFFD2D2D2;
    private static final int PANEL_BODY = 0xFF3A3F47;
    private static final int PANEL_INSET = 0xFF262A31;
    private static final int PANEL_DARK = 0xFF171923;
    private static final int SLOT_BORDER = 0xFF46515F;
    private static final int SLOT_HOVER = 0xFF78E7FF;
    private static final int TEXT_LIGHT = 0xFFE8EEF8;

    /**
     * The two click handlers clear one of these flags when they open the other, and render and
     * mouseClicked test both before acting on the grid.
     */
    private boolean sideConfigOpen;
    private boolean helpOpen;
    /**
     * Counts scrolled rows, not recipes. renderRecipeGrid clamps it against the current filtered
     * list on each frame.
     */
    private int recipeScroll;
    /**
     * Kept apart from the widget so that init, which runs again when the screen is rebuilt, can
     * restore the typed text.
     */
    private String recipeSearch = "";

    /**
     * Stays null until init runs, which is why the input handlers check it for null first.
     */
    private EditBox searchBox;

    public TemporalAssemblerScreen(TemporalAssemblerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = IMAGE_WIDTH;
        this.imageHeight = IMAGE_HEIGHT;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 99;
        this.inventoryLabelY = 223;
    }

    @Override
    protected void init() {
        super.init();
        // The box is inset 3 pixels across and 2 down inside the frame that renderSearchBox
        // paints, and it is 6 pixels narrower than that frame. It has no border of its own.
        this.searchBox = new EditBox(this.font, this.leftPos + SEARCH_X + 3, this.topPos + SEARCH_Y + 2,
                SEARCH_WIDTH - 6, 9, Component.translatable("container.gymgen.temporal_assembler.search"));
        this.searchBox.setMaxLength(48);
        this.searchBox.setBordered(false);
        this.searchBox.setTextShadow(false);
        this.searchBox.setTextColor(TEXT_LIGHT);
        this.searchBox.setHint(Component.translatable("container.gymgen.temporal_assembler.search"));
        // The value is set before the responder is attached, so restoring the text on a rebuild
        // leaves the current scroll row alone.
        this.searchBox.setValue(this.recipeSearch);
        // Any edit changes which recipes match, so the grid jumps back to its first row.
        this.searchBox.setResponder(value -> {
            this.recipeSearch = value;
            this.recipeScroll = 0;
        });
        this.addRenderableWidget(this.searchBox);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.blit(TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight,
                TEXTURE_WIDTH, TEXTURE_HEIGHT);
        // The recipe grid is drawn last so that its hover frames and item icons sit above the
        // background and the bars.
        renderEssenceBars(guiGraphics);
        renderEnergyBar(guiGraphics);
        renderProgress(guiGraphics);
        renderSearchBox(guiGraphics);
        renderRecipeGrid(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the image corner, because the container screen
        // translates by leftPos and topPos before calling renderLabels.
        guiGraphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, TEXT_LIGHT, false);
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                TEXT_LIGHT, false);
        guiGraphics.drawString(this.font, Component.translatable("container.gymgen.temporal_assembler.recipes"),
                RECIPE_GRID_X, 28, TEXT_LIGHT, false);
        guiGraphics.drawString(this.font, Component.translatable("container.gymgen.temporal_assembler.output"),
                OUTPUT_LABEL_X, OUTPUT_LABEL_Y, TEXT_LIGHT, false);
        renderAssemblerReadout(guiGraphics);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The config panel and help overlay are drawn after the normal container pass so that they
        // cover slots, items and labels.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderTemporalConfig(guiGraphics);

        MachineHelpOverlay.renderButton(guiGraphics, this.font, this.leftPos, this.topPos, this.imageWidth, this.helpOpen, mouseX, mouseY);
        if (this.helpOpen) {
            MachineHelpOverlay.renderPanel(guiGraphics, this.font, this.leftPos, this.topPos, this.imageWidth,
                    "container.gymgen.temporal_assembler.help.title",
                    "container.gymgen.temporal_assembler.help.structure",
                    "container.gymgen.temporal_assembler.help.essence",
                    "container.gymgen.temporal_assembler.help.craft",
                    "container.gymgen.temporal_assembler.help.output");
        }
        // Hover tooltips are suppressed while either overlay is open, so nothing shows through the
        // panel.
        if (!this.sideConfigOpen && !this.helpOpen) {
            renderHoverTooltip(guiGraphics, mouseX, mouseY);
        }
        // The cog hit test also serves as its hover test here.
        if (!this.sideConfigOpen && !this.helpOpen && isTemporalConfigCogClicked(mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(guiGraphics, this.font,
                    Component.translatable("container.gymgen.machine.side_config"), mouseX, mouseY);
        }
        if (!this.sideConfigOpen && !this.helpOpen && MachineHelpOverlay.isHelpClicked(this.leftPos, this.topPos, this.imageWidth, mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(guiGraphics, this.font,
                    Component.translatable("container.gymgen.machine.help.tooltip"), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The search box gets the first left click, but only when no overlay is open. Focusing it
        // lets keyPressed and charTyped route input to it.
        if (button == 0 && !this.sideConfigOpen && !this.helpOpen && this.searchBox != null && this.searchBox.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.searchBox);
            return true;
        }
        // The help button is checked before the cog and before the panel handler, so it still
        // toggles while the config panel is open.
        if (button == 0 && MachineHelpOverlay.isHelpClicked(this.leftPos, this.topPos, this.imageWidth, mouseX, mouseY)) {
            this.helpOpen = !this.helpOpen;
            this.sideConfigOpen = false;
            return true;
        }
        if (button == 0 && isTemporalConfigCogClicked(mouseX, mouseY)) {
            this.sideConfigOpen = !this.sideConfigOpen;
            this.helpOpen = false;
            return true;
        }
        // With help open, any other left click only closes it and is consumed, so slots behind the
        // overlay never receive that click.
        if (button == 0 && this.helpOpen) {
            this.helpOpen = false;
            return true;
        }
        // Panel clicks are always consumed by the handler, so inventory slots can't be clicked
        // while the panel is open.
        if (button == 0 && this.sideConfigOpen) {
            return handleTemporalConfigClick(mouseX, mouseY);
        }
        // A start request is sent only when the client-side canCraft check passes. Clicks on
        // greyed-out recipes fall through to the normal container handling.
        if (button == 0 && !this.sideConfigOpen && !this.helpOpen) {
            RecipeHolder<TemporalAssemblingRecipe> recipe = recipeAt(mouseX, mouseY);
            if (recipe != null && canCraft(recipe.value())) {
                PacketDistributor.sendToServer(new StartTemporalAssemblyPayload(this.menu.gymgen$getBlockPos(), recipe.id()));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * While the search box has focus it gets keys first and keeps every key but Escape. Otherwise a
     * letter bound to the inventory key would close the screen through the container's default key
     * handling.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.searchBox != null && this.searchBox.isFocused()
                && (this.searchBox.keyPressed(keyCode, scanCode, modifiers) || keyCode != 256)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (this.searchBox != null && this.searchBox.isFocused() && this.searchBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel events outside the recipe grid keep the default container behaviour.
        if (!isInside(mouseX, mouseY, this.leftPos + RECIPE_GRID_X, this.topPos + RECIPE_GRID_Y,
                RECIPE_COLUMNS * RECIPE_CELL, RECIPE_ROWS * RECIPE_CELL)) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        // Rebuilds the filtered list to find the last row that can start the page. When everything
        // fits on one page, the event is still consumed.
        int maxScroll = maxScroll();
        if (maxScroll <= 0) {
            return true;
        }

        // signum makes any wheel delta move exactly one row, and scrolling up (positive) lowers
        // the offset. Example: with 73 recipes the maximum is 3, so scrolling down at row 3 asks
        // for 4 and is clamped back to 3.
        this.recipeScroll = Math.max(0, Math.min(maxScroll, this.recipeScroll - (int) Math.signum(scrollY)));
        return true;
    }

    private void renderEssenceBars(GuiGraphics guiGraphics) {
        // Indices 0 to 7 are the per-dimension essences and index 8 is the temporal tank, which is
        // why paletteForEssenceIndex treats 8 separately.
        for (int index = 0; index < 9; index++) {
            int x = this.leftPos + TANK_X + index * TANK_SPACING;
            int y = this.topPos + TANK_Y;
            // The menu returns the fill already scaled to the 58-pixel tank height. An empty tank
            // draws no fill, but its icon is still drawn.
            int fill = this.menu.getScaledEssence(index, TANK_HEIGHT);
            if (fill > 0) {
                MachineEssenceTank.renderFill(guiGraphics, x, y, TANK_WIDTH, TANK_HEIGHT, fill,
                        paletteForEssenceIndex(index));
            }

            renderScaledEssenceIcon(guiGraphics, new ItemStack(TemporalAssemblerBlockEntity.essenceItem(index)),
                    this.leftPos + ESSENCE_ICON_X + index * TANK_SPACING, y + ESSENCE_ICON_Y_OFFSET);
        }
    }

    private static void renderScaledEssenceIcon(GuiGraphics guiGraphics, ItemStack stack, int x, int y) {
        // The try/finally pops the pushed pose even if item rendering throws, so later draws don't
        // inherit the translation and scale.
        guiGraphics.pose().pushPose();
        try {
            guiGraphics.pose().translate(x, y, 0.0F);
            guiGraphics.pose().scale(ESSENCE_ICON_SCALE, ESSENCE_ICON_SCALE, 1.0F);
            guiGraphics.renderItem(stack, 0, 0);
        } finally {
            guiGraphics.pose().popPose();
        }
    }

    private void renderEnergyBar(GuiGraphics guiGraphics) {
        int x = this.leftPos + ENERGY_X;
        int y = this.topPos + ENERGY_Y;
        // The energy is scaled to the inner height (93 - 4 = 89), matching the inset fill
        // rectangle.
        int fill = this.menu.getScaledEnergy(ENERGY_HEIGHT - 4);
        if (fill > 0) {
            MachineEnergyBar.renderFill(guiGraphics, x + 2, y + 2, ENERGY_WIDTH - 4, ENERGY_HEIGHT - 4, fill);
        }
    }

    private void renderProgress(GuiGraphics guiGraphics) {
        // The menu scales progress to the full 180-pixel bar width. Zero draws nothing.
        int progress = this.menu.getScaledProgress(PROGRESS_WIDTH);
        if (progress > 0) {
            MachineProgressBar.renderFill(guiGraphics, this.leftPos + PROGRESS_X, this.topPos + PROGRESS_Y,
                    PROGRESS_WIDTH, PROGRESS_HEIGHT, progress);
        }
    }

    private void renderSearchBox(GuiGraphics guiGraphics) {
        int x = this.leftPos + SEARCH_X;
        int y = this.topPos + SEARCH_Y;
        // Three nested fills make a 1-pixel outer border outside the box, a trim layer, and an
        // inset body 1 pixel inside that. The EditBox text is drawn on top.
        guiGraphics.fill(x - 1, y - 1, x + SEARCH_WIDTH + 1, y + SEARCH_HEIGHT + 1, PANEL_OUTER);
        guiGraphics.fill(x, y, x + SEARCH_WIDTH, y + SEARCH_HEIGHT, PANEL_TRIM);
        guiGraphics.fill(x + 1, y + 1, x + SEARCH_WIDTH - 1, y + SEARCH_HEIGHT - 1, PANEL_INSET);
    }

    private void renderRecipeGrid(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        List<RecipeHolder<TemporalAssemblingRecipe>> recipes = recipes();
        // The list can shrink between frames after a new search or a recipe reload, so the stored
        // scroll row is pulled back within range before use.
        this.recipeScroll = Math.min(this.recipeScroll, maxScroll(recipes.size()));
        // Index of the first recipe on the page. Example: scroll row 2 starts at recipe 20.
        int start = this.recipeScroll * RECIPE_COLUMNS;

        // Every one of the 50 cells is visited, including empty ones, so the hover frame also
        // appears over empty cells.
        for (int visible = 0; visible < RECIPE_COLUMNS * RECIPE_ROWS; visible++) {
            int recipeIndex = start + visible;
            int column = visible % RECIPE_COLUMNS;
            int row = visible / RECIPE_COLUMNS;
            int x = this.leftPos + RECIPE_GRID_X + column * RECIPE_CELL;
            int y = this.topPos + RECIPE_GRID_Y + row * RECIPE_CELL;

            // The hover area is the 16 by 16 item square, leaving a 2-pixel gap per cell. The four
            // fills draw a 1-pixel frame just outside it.
            boolean hovered = isInside(mouseX, mouseY, x, y, RECIPE_CELL - 2, RECIPE_CELL - 2);
            if (hovered) {
                guiGraphics.fill(x - 1, y - 1, x + RECIPE_CELL - 1, y, SLOT_HOVER);
                guiGraphics.fill(x - 1, y + RECIPE_CELL - 2, x + RECIPE_CELL - 1, y + RECIPE_CELL - 1, SLOT_HOVER);
                guiGraphics.fill(x - 1, y, x, y + RECIPE_CELL - 2, SLOT_HOVER);
                guiGraphics.fill(x + RECIPE_CELL - 2, y, x + RECIPE_CELL - 1, y + RECIPE_CELL - 2, SLOT_HOVER);
            }

            // Cells past the end of the filtered list are left empty.
            if (recipeIndex < recipes.size()) {
                TemporalAssemblingRecipe recipe = recipes.get(recipeIndex).value();
                boolean craftable = canCraft(recipe);
                guiGraphics.renderItem(recipe.result(), x, y);
                guiGraphics.renderItemDecorations(this.font, recipe.result(), x, y);
                if (!craftable) {
                    // Recipes that canCraft rejects get a fill laid over their icon so they read
                    // as unavailable.
                    guiGraphics.fill(x, y, x + RECIPE_CELL - 2, y + RECIPE_CELL - 2, 0xAA080A10);
                }
            }
        }

        renderScrollBar(guiGraphics, recipes.size());
    }

    private void renderScrollBar(GuiGraphics guiGraphics, int recipeCount) {
        int x = this.leftPos + RECIPE_SCROLL_BAR_X;
        int y = this.topPos + RECIPE_SCROLL_BAR_Y;
        int maxScroll = maxScroll(recipeCount);
        // The thumb shrinks with the number of pages but never below 12 pixels. Example: a maximum
        // of 3 gives 88 / 4 = 22. With nothing to scroll, the thumb fills the whole track.
        int thumbHeight = maxScroll <= 0 ? RECIPE_SCROLL_BAR_HEIGHT : Math.max(12, RECIPE_SCROLL_BAR_HEIGHT / (maxScroll + 1));
        // The thumb moves across the spare track in proportion to the scroll row. Example: thumb
        // 22, row 2 of 3 gives an offset of (88 - 22) * 2 / 3 = 44.
        int thumbY = maxScroll <= 0 ? y : y + (RECIPE_SCROLL_BAR_HEIGHT - thumbHeight) * this.recipeScroll / maxScroll;
        guiGraphics.fill(x + 1, thumbY, x + 3, thumbY + thumbHeight, SLOT_HOVER);
    }

    private void renderTemporalConfig(GuiGraphics guiGraphics) {
        guiGraphics.pose().pushPose();
        // The z offset lifts the cog and panel above item renders, which otherwise draw over flat
        // fills.
        guiGraphics.pose().translate(0.0F, 0.0F, 500.0F);
        try {
            renderTemporalConfigCog(guiGraphics);
            // The cog is always drawn, and the panel only when open. Returning inside the try
            // still pops the pose through the finally block.
            if (!this.sideConfigOpen) {
                return;
            }

            int panelX = configPanelX();
            int panelY = this.topPos + 21;
            // 7 * 2 + 21 + 13 * 3 = 74 pixels. handleTemporalConfigClick repeats this formula, and
            // the two must stay equal for clicks to line up with what is drawn.
            int panelHeight = CONFIG_PANEL_PADDING * 2 + 21 + CONFIG_ROW_HEIGHT * 3;
            guiGraphics.fill(panelX, panelY, panelX + CONFIG_PANEL_WIDTH, panelY + panelHeight, PANEL_OUTER);
            guiGraphics.fill(panelX + 1, panelY + 1, panelX + CONFIG_PANEL_WIDTH - 1, panelY + panelHeight - 1, PANEL_TRIM);
            guiGraphics.fill(panelX + 2, panelY + 2, panelX + CONFIG_PANEL_WIDTH - 2, panelY + panelHeight - 2, PANEL_BODY);
            guiGraphics.drawString(this.font, Component.translatable("container.gymgen.temporal_assembler.config.title"),
                    panelX + CONFIG_PANEL_PADDING, panelY + 6, TEXT_LIGHT, false);

            // Rows start 22 below the panel top and are 13 pixels apart. The row index only picks
            // the alternating stripe shade.
            renderConfigRow(guiGraphics, panelX, configFirstRowY(panelY), 0,
                    Component.translatable("container.gymgen.temporal_assembler.config.essence_input"),
                    this.menu.isAutoEssenceInputEnabled());
            renderConfigRow(guiGraphics, panelX, configFirstRowY(panelY) + CONFIG_ROW_HEIGHT, 1,
                    Component.translatable("container.gymgen.temporal_assembler.config.item_output"),
                    this.menu.isAutoItemOutputEnabled());
            renderConfigRow(guiGraphics, panelX, configFirstRowY(panelY) + CONFIG_ROW_HEIGHT * 2, 2,
                    Component.translatable("container.gymgen.machine.structure_guide"),
                    this.menu.gymgen$isStructureGuideVisible());
        } finally {
            guiGraphics.pose().popPose();
        }
    }

    private void renderTemporalConfigCog(GuiGraphics guiGraphics) {
        int x = this.leftPos + this.imageWidth - CONFIG_COG_RIGHT_OFFSET;
        int y = this.topPos + CONFIG_COG_Y;
        // The cog sheet is 12 by 24 with two stacked 12-pixel frames: v 0 is drawn while the panel
        // is closed and v 12 while it is open.
        guiGraphics.blit(COG_TEXTURE, x, y, 0.0F, this.sideConfigOpen ? 12.0F : 0.0F, 12, 12, 12, 24);
    }

    private void renderConfigRow(GuiGraphics guiGraphics, int panelX, int rowY, int rowIndex, Component label,
                                 boolean enabled) {
        // Even and odd rows get different stripe colours.
        guiGraphics.fill(panelX + 4, rowY - 1, panelX + CONFIG_PANEL_WIDTH - 4, rowY + CONFIG_ROW_HEIGHT - 1,
                (rowIndex & 1) == 0 ? 0xFF2D3440 : 0xFF38404D);
        // The label is squeezed into 103 pixels so it ends before the pill at x 116.
        drawLeftFittedLabel(guiGraphics, label, panelX + CONFIG_PANEL_PADDING + 1, rowY + 2, 103, TEXT_LIGHT);
        drawConfigPill(guiGraphics, panelX + CONFIG_BUTTON_X, rowY + 1,
                Component.translatable(enabled ? "container.gymgen.temporal_assembler.config.on"
                        : "container.gymgen.temporal_assembler.config.off"),
                enabled ? 0xFF2F6F82 : 0xFF5A3030);
    }

    private void drawConfigPill(GuiGraphics guiGraphics, int x, int y, Component label, int color) {
        guiGraphics.fill(x, y, x + CONFIG_BUTTON_WIDTH, y + 10, PANEL_INSET);
        guiGraphics.fill(x + 1, y + 1, x + CONFIG_BUTTON_WIDTH - 1, y + 9, color);
        drawFittedLabel(guiGraphics, label, x + 2, y + 1, CONFIG_BUTTON_WIDTH - 4);
    }

    /**
     * Text is only ever scaled down, never up. Example: a 140-pixel label in 103 pixels draws at
     * about 0.74. Empty text returns early, which also avoids dividing by zero.
     */
    private void drawLeftFittedLabel(GuiGraphics guiGraphics, Component label, int x, int y, int width, int color) {
        int textWidth = this.font.width(label);
        if (textWidth <= 0 || width <= 0) {
            return;
        }

        float scale = Math.min(1.0F, (float) width / textWidth);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(this.font, label, 0, 0, color, false);
        guiGraphics.pose().popPose();
    }

    /**
     * Same fitting as drawLeftFittedLabel, but always in white, for text on the coloured pill.
     */
    private void drawFittedLabel(GuiGraphics guiGraphics, Component label, int x, int y, int width) {
        int textWidth = this.font.width(label);
        if (textWidth <= 0 || width <= 0) {
            return;
        }

        float scale = Math.min(1.0F, (float) width / textWidth);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(this.font, label, 0, 0, 0xFFFFFFFF, false);
        guiGraphics.pose().popPose();
    }

    /**
     * A click outside the panel closes it. Any click inside it is consumed, even one on the title
     * area between rows.
     */
    private boolean handleTemporalConfigClick(double mouseX, double mouseY) {
        int panelX = configPanelX();
        int panelY = this.topPos + 21;
        int firstRowY = configFirstRowY(panelY);
        int panelHeight = CONFIG_PANEL_PADDING * 2 + 21 + CONFIG_ROW_HEIGHT * 3;
        if (mouseX < panelX || mouseX >= panelX + CONFIG_PANEL_WIDTH || mouseY < panelY || mouseY >= panelY + panelHeight) {
            this.sideConfigOpen = false;
            return true;
        }

        // Row bands match the y positions used in renderTemporalConfig and span the full panel
        // width. The handler sends the flipped value of one flag together with the other flag's
        // current value, and never changes the menu itself, so the pill shows whatever the menu
        // reports afterwards.
        if (mouseY >= firstRowY && mouseY < firstRowY + CONFIG_ROW_HEIGHT) {
            PacketDistributor.sendToServer(new SetTemporalAssemblerAutomationPayload(this.menu.gymgen$getBlockPos(),
                    !this.menu.isAutoEssenceInputEnabled(), this.menu.isAutoItemOutputEnabled()));
            return true;
        }

        if (mouseY >= firstRowY + CONFIG_ROW_HEIGHT && mouseY < firstRowY + CONFIG_ROW_HEIGHT * 2) {
            PacketDistributor.sendToServer(new SetTemporalAssemblerAutomationPayload(this.menu.gymgen$getBlockPos(),
                    this.menu.isAutoEssenceInputEnabled(), !this.menu.isAutoItemOutputEnabled()));
            return true;
        }

        // Uses the shared multiblock guide payload rather than the assembler automation payload.
        if (mouseY >= firstRowY + CONFIG_ROW_HEIGHT * 2 && mouseY < firstRowY + CONFIG_ROW_HEIGHT * 3) {
            PacketDistributor.sendToServer(new SetMultiblockGuidePayload(this.menu.gymgen$getBlockPos(),
                    !this.menu.gymgen$isStructureGuideVisible()));
            return true;
        }

        return true;
    }

    /**
     * Uses the same position and size that renderTemporalConfigCog draws at.
     */
    private boolean isTemporalConfigCogClicked(double mouseX, double mouseY) {
        int x = this.leftPos + this.imageWidth - CONFIG_COG_RIGHT_OFFSET;
        int y = this.topPos + CONFIG_COG_Y;
        return isInside(mouseX, mouseY, x, y, CONFIG_COG_SIZE, CONFIG_COG_SIZE);
    }

    private int configPanelX() {
        // Keeps the panel's right edge 6 pixels inside the image. Example: leftPos + 352 - 170 - 6
        // = leftPos + 176.
        return this.leftPos + this.imageWidth - CONFIG_PANEL_WIDTH - 6;
    }

    private int configFirstRowY(int panelY) {
        // The 22-pixel gap leaves room for the panel title, drawn at panelY + 6.
        return panelY + 22;
    }

    private void renderAssemblerReadout(GuiGraphics guiGraphics) {
        // The first line reports the menu's status code and the second reports either a structure
        // problem or the metrics, each with its own colour.
        drawReadout(guiGraphics, statusComponent(), READOUT_X, READOUT_Y, READOUT_WIDTH, statusColor());
        drawReadout(guiGraphics, secondaryReadoutComponent(), READOUT_X, READOUT_Y + READOUT_LINE_STEP, READOUT_WIDTH,
                secondaryReadoutColor());
    }

    private Component secondaryReadoutComponent() {
        // The mismatch coordinates replace the metrics line only when the structure is invalid and
        // the menu has a mismatch position.
        if (!this.menu.isStructureValid() && this.menu.hasMismatch()) {
            return Component.translatable("container.gymgen.temporal_assembler.missing",
                    this.menu.getMismatchX(), this.menu.getMismatchY(), this.menu.getMismatchZ());
        }
        return Component.translatable("container.gymgen.temporal_assembler.readout.metrics",
                progressPercent(), filledOutputSlots(), this.menu.getOutputSlots().size());
    }

    private int secondaryReadoutColor() {
        if (!this.menu.isStructureValid() && this.menu.hasMismatch()) {
            return READOUT_BAD;
        }
        // The warning colour appears once every output slot holds something, even if those stacks
        // still have room.
        return filledOutputSlots() >= this.menu.getOutputSlots().size() ? READOUT_WARN : READOUT_INFO;
    }

    private int progressPercent() {
        int maxProgress = this.menu.getMaxProgress();
        // Integer percent capped at 100, and 0 when no maximum is known. Example: 45 of 120 gives
        // 4500 / 120 = 37.
        return maxProgress > 0 ? Math.min(100, this.menu.getProgress() * 100 / maxProgress) : 0;
    }

    private int filledOutputSlots() {
        int filled = 0;
        for (Slot slot : this.menu.getOutputSlots()) {
            if (!slot.getItem().isEmpty()) {
                filled++;
            }
        }
        return filled;
    }

    private void drawReadout(GuiGraphics guiGraphics, Component label, int x, int y, int width, int color) {
        int textWidth = this.font.width(label);
        if (textWidth <= 0 || width <= 0) {
            return;
        }

        // Readout text is drawn at most at 0.72 scale and shrinks further to fit. Example: a
        // 150-pixel line in 88 pixels draws at about 0.59. Unlike the labels, it has a shadow.
        float scale = Math.min(READOUT_MAX_SCALE, (float) width / textWidth);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(this.font, label, 0, 0, color, true);
        guiGraphics.pose().popPose();
    }

    private void renderHoverTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The checks run in order: essence tanks, then energy, then the hovered recipe, then the
        // normal slot tooltip. The first match draws and returns.
        for (int index = 0; index < 9; index++) {
            if (isHoveringEssenceTank(index, mouseX, mouseY)) {
                MachineTooltipOverlay.renderComponentTooltip(guiGraphics, this.font, List.of(
                                TemporalAssemblerBlockEntity.essenceName(index),
                                Component.translatable("container.gymgen.temporal_assembler.essence_amount",
                                        this.menu.getEssenceAmount(index), this.menu.getEssenceCapacity())
                                        .withStyle(ChatFormatting.GRAY)
                        ),
                        mouseX, mouseY);
                return;
            }
        }

        // isHovering takes image-relative coordinates, while isInside elsewhere takes screen
        // coordinates. The energy hover covers the whole 12 by 93 frame, not just the inset fill.
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_WIDTH, ENERGY_HEIGHT, mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(guiGraphics, this.font,
                    Component.translatable("container.gymgen.machine.energy_stored",
                            this.menu.getStoredEnergy(), this.menu.getEnergyCapacity()),
                    mouseX, mouseY);
            return;
        }

        RecipeHolder<TemporalAssemblingRecipe> recipe = recipeAt(mouseX, mouseY);
        if (recipe != null) {
            MachineTooltipOverlay.renderComponentTooltip(guiGraphics, this.font, recipeTooltip(recipe), mouseX, mouseY);
            return;
        }

        // When nothing custom is hovered, the container's own slot item tooltip is drawn through
        // the overlay helper.
        MachineTooltipOverlay.render(guiGraphics, () -> renderTooltip(guiGraphics, mouseX, mouseY));
    }

    /**
     * Only the tank column counts as hovered, not the icon beneath it.
     */
    private boolean isHoveringEssenceTank(int index, int mouseX, int mouseY) {
        return isInside(mouseX, mouseY, this.leftPos + TANK_X + index * TANK_SPACING, this.topPos + TANK_Y,
                TANK_WIDTH, TANK_HEIGHT);
    }

    private List<Component> recipeTooltip(RecipeHolder<TemporalAssemblingRecipe> holder) {
        TemporalAssemblingRecipe recipe = holder.value();
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(recipe.result().getHoverName());
        int essenceIndex = TemporalAssemblerBlockEntity.essenceIndexFor(recipe.essence());
        // An essence that essenceIndexFor doesn't map to a tank is shown by its raw string form
        // instead of a translated name.
        Component essenceName = essenceIndex >= 0 ? TemporalAssemblerBlockEntity.essenceName(essenceIndex)
                : Component.literal(recipe.essence().toString());
        tooltip.add(Component.translatable("container.gymgen.temporal_assembler.recipe.dimension_cost",
                recipe.essenceCost(), essenceName).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("container.gymgen.temporal_assembler.recipe.temporal_cost",
                recipe.temporalCost()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("container.gymgen.temporal_assembler.recipe.energy_cost",
                recipe.energyCost()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("container.gymgen.temporal_assembler.recipe.time",
                seconds(recipe.processingTime())).withStyle(ChatFormatting.GRAY));
        if (!canCraft(recipe)) {
            tooltip.add(Component.translatable("container.gymgen.temporal_assembler.recipe.unavailable")
                    .withStyle(ChatFormatting.RED));
        }
        return tooltip;
    }

    private boolean canCraft(TemporalAssemblingRecipe recipe) {
        // While the structure is invalid or a recipe is already running, every recipe reads as
        // unavailable.
        if (!this.menu.isStructureValid() || this.menu.hasActiveRecipe()) {
            return false;
        }

        // Index 8 is the temporal essence tank.
        int essenceIndex = TemporalAssemblerBlockEntity.essenceIndexFor(recipe.essence());
        // A recipe whose essence is the temporal tank itself, or is not mapped to any tank, never
        // passes this check.
        return essenceIndex >= 0
                && essenceIndex != 8
                && this.menu.getEssenceAmount(essenceIndex) >= recipe.essenceCost()
                && this.menu.getEssenceAmount(8) >= recipe.temporalCost()
                && this.menu.getStoredEnergy() >= recipe.energyCost()
                && canOutputFit(recipe.result());
    }

    /**
     * Simulates pouring a copy of the result into the output slots in order. An empty slot takes
     * up to a full stack, and a slot holding the same item with the same components takes up to
     * its remaining room. Example: 16 items, a slot holding 60 of a 64 stack, then an empty slot:
     * the first takes 4 and the second takes 12, so the result is true.
     */
    private boolean canOutputFit(ItemStack result) {
        ItemStack remaining = result.copy();
        for (Slot slot : this.menu.getOutputSlots()) {
            ItemStack stack = slot.getItem();
            if (stack.isEmpty()) {
                remaining.shrink(Math.min(remaining.getCount(), remaining.getMaxStackSize()));
            } else if (ItemStack.isSameItemSameComponents(stack, remaining)) {
                remaining.shrink(Math.min(remaining.getCount(), stack.getMaxStackSize() - stack.getCount()));
            }
            if (remaining.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private RecipeHolder<TemporalAssemblingRecipe> recipeAt(double mouseX, double mouseY) {
        if (!isInside(mouseX, mouseY, this.leftPos + RECIPE_GRID_X, this.topPos + RECIPE_GRID_Y,
                RECIPE_COLUMNS * RECIPE_CELL, RECIPE_ROWS * RECIPE_CELL)) {
            return null;
        }

        // The hit area is the full 18-pixel cell, gap included, unlike the 16-pixel hover frame.
        // Example: 40 pixels right and 20 down of the grid at scroll row 1 gives column 2, row 1
        // and index (1 + 1) * 10 + 2 = 22.
        int column = ((int) mouseX - (this.leftPos + RECIPE_GRID_X)) / RECIPE_CELL;
        int row = ((int) mouseY - (this.topPos + RECIPE_GRID_Y)) / RECIPE_CELL;
        int index = (this.recipeScroll + row) * RECIPE_COLUMNS + column;
        List<RecipeHolder<TemporalAssemblingRecipe>> recipes = recipes();
        return index >= 0 && index < recipes.size() ? recipes.get(index) : null;
    }

    private List<RecipeHolder<TemporalAssemblingRecipe>> recipes() {
        // With no client or level there are no recipes, so the grid, clicks and scrolling all
        // treat the list as empty.
        if (this.minecraft == null || this.minecraft.level == null) {
            return List.of();
        }

        String query = normalizedSearch();
        // The list is fetched, filtered and sorted by id string on every call, so each caller sees
        // the same stable order for a given search.
        return this.minecraft.level.getRecipeManager()
                .getAllRecipesFor(ModRecipeTypes.TEMPORAL_ASSEMBLING.get())
                .stream()
                .filter(holder -> matchesSearch(holder, query))
                .sorted(Comparator.comparing(holder -> holder.id().toString()))
                .toList();
    }

    private String normalizedSearch() {
        // Surrounding spaces are ignored and case is folded with the root locale, so matching
        // doesn't depend on the system language.
        return this.recipeSearch.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * A blank query matches everything. Otherwise it is a substring test against the recipe id,
     * the item id, the item path with underscores turned into spaces, and the display name.
     * Example: "iron ingot" matches an item whose path is iron_ingot.
     */
    private static boolean matchesSearch(RecipeHolder<TemporalAssemblingRecipe> holder, String query) {
        if (query.isEmpty()) {
            return true;
        }

        ItemStack result = holder.value().result();
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(result.getItem());
        return holder.id().toString().toLowerCase(Locale.ROOT).contains(query)
                || itemId.toString().toLowerCase(Locale.ROOT).contains(query)
                || itemId.getPath().replace('_', ' ').toLowerCase(Locale.ROOT).contains(query)
                || result.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query);
    }

    private int maxScroll() {
        return maxScroll(recipes().size());
    }

    private int maxScroll(int recipeCount) {
        // Rounds up to whole rows, then subtracts the five visible rows. Example: 73 recipes give
        // 8 rows, so the maximum is 3. Fifty or fewer give 0.
        int rows = (recipeCount + RECIPE_COLUMNS - 1) / RECIPE_COLUMNS;
        return Math.max(0, rows - RECIPE_ROWS);
    }

    private Component statusComponent() {
        // Codes 1 to 7 pick specific messages, and code 6 also shows raw progress over maximum.
        // Code 0 and any unlisted code read as ready.
        return switch (this.menu.getStatusCode()) {
            case 1 -> Component.translatable("container.gymgen.temporal_assembler.status.incomplete");
            case 2 -> Component.translatable("container.gymgen.temporal_assembler.status.missing_essence");
            case 3 -> Component.translatable("container.gymgen.temporal_assembler.status.missing_temporal");
            case 4 -> Component.translatable("container.gymgen.temporal_assembler.status.missing_energy");
            case 5 -> Component.translatable("container.gymgen.temporal_assembler.status.output_blocked");
            case 6 -> Component.translatable("container.gymgen.temporal_assembler.status.crafting",
                    this.menu.getProgress(), this.menu.getMaxProgress());
            case 7 -> Component.translatable("container.gymgen.temporal_assembler.status.no_recipe");
            default -> Component.translatable("container.gymgen.temporal_assembler.status.ready");
        };
    }

    private int statusColor() {
        // Code 0 gets the good colour, code 6 reuses the hover accent, and every other code gets
        // the warning colour.
        return switch (this.menu.getStatusCode()) {
            case 0 -> READOUT_GOOD;
            case 6 -> SLOT_HOVER;
            default -> READOUT_WARN;
        };
    }

    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open rectangle test in screen coordinates: the left and top edges are inside, the
        // right and bottom edges are not.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static int seconds(int ticks) {
        // Converts ticks at 20 per second, rounding up, with a floor of 1. Example: 30 ticks gives
        // 49 / 20 = 2, and 0 ticks gives 1.
        return Math.max(1, (ticks + 19) / 20);
    }

    private static MachineEssenceTank.Palette paletteForEssenceIndex(int index) {
        if (index == 8) {
            return MachineEssenceTank.temporalPalette();
        }
        // Tank indices are zero-based while essence ids are looked up one higher, so tank 0 uses
        // id 1.
        return MachineEssenceTank.paletteFor(EssenceType.byId(index + 1));
    }
}
