/*
 * Draws the synthesizer's container screen. renderBg blits the background, then layers an energy
 * bar, an essence tank, a dump button and a progress bar, each scaled from values the menu
 * reports. The tank is a frame plus an animated cell fill, colored by a palette chosen from the
 * stored essence type. render adds the help and side-config overlays and hover tooltips.
 * mouseClicked routes left clicks, in order, to the help toggle, the cog toggle, closing help, the
 * dump button (which sends the block position to the server) and side-config handling. The
 * sideConfigOpen and helpOpen flags are shared by render and mouseClicked, and those toggles never
 * leave both true.
 */
package com.obdavik.gymgen.client.screen;

import com.obdavik.gymgen.machine.EssenceType;
import com.obdavik.gymgen.menu.ConfigurableMachineMenu;
import com.obdavik.gymgen.menu.DimensionalSynthesizerMenu;
import com.obdavik.gymgen.network.DumpSynthesizerEssencePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public final class DimensionalSynthesizerScreen extends AbstractContainerScreen<DimensionalSynthesizerMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "gymgen",
        "textures/gui/dimensional_synthesizer.png"
    );

    /**
     * The overlays are placed against this width rather than imageWidth, which is 26 pixels wider.
     */
    private static final int BASE_GUI_WIDTH = 248;
    private static final int IMAGE_WIDTH = 274;
    /**
     * The real size of the texture sheet, passed to blit so UVs map onto a 298x256 sheet instead
     * of the default 256x256.
     */
    private static final int TEXTURE_WIDTH = 298;
    private static final int TEXTURE_HEIGHT = 256;
    private static final int INVENTORY_X = 16;
    private static final int INVENTORY_Y = 142;

    private static final int ENERGY_X = 13;
    private static final int ENERGY_Y = 23;
    private static final int ENERGY_WIDTH = 12;
    private static final int ENERGY_HEIGHT = 62;
    /**
     * The fill sits 2 pixels inside the 12x62 frame on every side, giving 12 - 4 = 8 wide and 62 -
     * 4 = 58 tall.
     */
    private static final int ENERGY_FILL_X = ENERGY_X + 2;
    private static final int ENERGY_FILL_Y = ENERGY_Y + 2;
    private static final int ENERGY_FILL_WIDTH = 8;
    private static final int ENERGY_FILL_HEIGHT = 58;

    private static final int TANK_X = 223;
    private static final int TANK_Y = 23;
    private static final int TANK_WIDTH = 12;
    private static final int TANK_HEIGHT = 62;
    /**
     * The same 2-pixel inset as the energy bar, so the fill matches the deep-colored interior that
     * renderEssenceFrame paints.
     */
    private static final int TANK_FILL_X = TANK_X + 2;
    private static final int TANK_FILL_Y = TANK_Y + 2;
    private static final int TANK_FILL_WIDTH = 8;
    private static final int TANK_FILL_HEIGHT = 58;
    /**
     * The button shares the tank's x and sits below it: the tank ends at 23 + 62 = 85, leaving a
     * 4-pixel gap to 89.
     */
    private static final int DUMP_BUTTON_X = TANK_X;
    private static final int DUMP_BUTTON_Y = 89;
    private static final int DUMP_BUTTON_SIZE = 12;

    private static final int PROGRESS_X = 166;
    private static final int PROGRESS_Y = 96;
    private static final int PROGRESS_WIDTH = 24;
    private static final int PROGRESS_HEIGHT = 8;

    /**
     * The tank fill is drawn in 2x2 cells, so the 8-pixel fill width gives ceil(8 / 2) = 4
     * columns.
     */
    private static final int TANK_CELL_SIZE = 2;
    private static final int ESSENCE_CYAN = 0xFF4FAFAF;
    private static final int ESSENCE_AZURE = 0xFF4F87AF;
    private static final int ESSENCE_VIOLET = 0xFF7F4FAF;
    private static final int ESSENCE_VERDANT = 0xFF4FAF7F;
    private static final int ESSENCE_DEEP = 0xFF29485D;
    private static final int ESSENCE_MID = 0xFF376E81;
    private static final int ESSENCE_HIGHLIGHT = 0xFFD5F7FF;
    private static final int ESSENCE_SURFACE = 0xFFB6EFF0;
    /**
     * renderEssenceTank indexes each palette's colors array with floorMod of a hash, so every
     * array must be non-empty.
     */
    private static final int[] ESSENCE_TANK_PALETTE = { ESSENCE_DEEP, ESSENCE_MID, ESSENCE_CYAN, ESSENCE_AZURE, ESSENCE_VERDANT, ESSENCE_VIOLET };
    /**
     * Fallback palette for a null essence type or one without its own entry in paletteFor.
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
        new int[] { 0xFF1B6E55, 0xFF24936C, 0xFF2E7FC6, 0xFF5FBEE7, 0xFF55C76F, 0xFF1F594D }
    );
    private static final EssencePalette NETHER_PALETTE = new EssencePalette(
        0xFF3D0806,
        0xFF8A1A10,
        0xFFFFD27A,
        0xFFFF7A2F,
        new int[] { 0xFF6F0B08, 0xFFC52A14, 0xFFE85A18, 0xFFFF8A24, 0xFF4A0504, 0xFFD64212 }
    );
    private static final EssencePalette HOLY_PALETTE = new EssencePalette(
        0xFF4B4A37,
        0xFF9CBF52,
        0xFFFFFFFF,
        0xFFEFFFD6,
        new int[] { 0xFFB6D7D8, 0xFFE7DA8A, 0xFFFFF4B1, 0xFFBFEFFF, 0xFF8BC5CC, 0xFFD8C76B }
    );
    private static final EssencePalette BUMBLE_PALETTE = new EssencePalette(
        0xFF4A3106,
        0xFF9D6B12,
        0xFFFFF0A8,
        0xFFFFC842,
        new int[] { 0xFF6C4B0C, 0xFFB87F18, 0xFFE7A826, 0xFFFFD45A, 0xFF3A2907, 0xFFFFB21F }
    );
    private static final EssencePalette DARK_PALETTE = new EssencePalette(
        0xFF071F24,
        0xFF123A43,
        0xFF7FE6E1,
        0xFF3B9B99,
        new int[] { 0xFF061417, 0xFF0E2C34, 0xFF174C58, 0xFF246B6D, 0xFF0A242A, 0xFF2C8481 }
    );
    private static final EssencePalette STARLIGHT_PALETTE = new EssencePalette(
        0xFF17183F,
        0xFF324A8A,
        0xFFE3E6FF,
        0xFFB7C7FF,
        new int[] { 0xFF23216F, 0xFF3D60B6, 0xFF6756C8, 0xFF8FA5FF, 0xFF1A2C59, 0xFF4B77D1 }
    );
    private static final EssencePalette DECAYING_PALETTE = new EssencePalette(
        0xFF26351E,
        0xFF5D6B35,
        0xFFD8DE88,
        0xFFB6C665,
        new int[] { 0xFF354326, 0xFF68753B, 0xFF9B8442, 0xFFB56B36, 0xFF455A2D, 0xFF7C8B45 }
    );
    private static final EssencePalette END_PALETTE = new EssencePalette(
        0xFF231436,
        0xFF593179,
        0xFFE6E087,
        0xFFB66CFF,
        new int[] { 0xFF3A1F5E, 0xFF6E3AA0, 0xFF9D55D6, 0xFFE4C750, 0xFF22113E, 0xFF7C4BC6 }
    );

    /**
     * Which overlay is open. Both start false, and each toggle in mouseClicked clears the other
     * flag.
     */
    private boolean sideConfigOpen;
    private boolean helpOpen;

    public DimensionalSynthesizerScreen(DimensionalSynthesizerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = IMAGE_WIDTH;
        this.imageHeight = 236;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 24;
        // The player-inventory label is drawn at the same y as INVENTORY_Y.
        this.inventoryLabelY = INVENTORY_Y;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.blit(TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        MachineEnergyBar.renderFrame(guiGraphics, this.leftPos + ENERGY_X, this.topPos + ENERGY_Y, ENERGY_WIDTH, ENERGY_HEIGHT);
        // The palette is resolved once per frame and handed to both the frame and the fill, so the
        // empty interior and the liquid use the same deep color.
        EssencePalette palette = paletteFor(EssenceType.byId(this.menu.getStoredEssenceTypeId()));
        renderEssenceFrame(guiGraphics, palette);
        renderDumpButton(guiGraphics, mouseX, mouseY);

        // Each getScaled call maps a stored amount onto the given pixel length. A zero result
        // skips drawing entirely.
        int energyHeight = this.menu.getScaledEnergy(ENERGY_FILL_HEIGHT);
        if (energyHeight > 0) {
            MachineEnergyBar.renderFill(
                guiGraphics,
                this.leftPos + ENERGY_FILL_X,
                this.topPos + ENERGY_FILL_Y,
                ENERGY_FILL_WIDTH,
                ENERGY_FILL_HEIGHT,
                energyHeight
            );
        }

        int essenceHeight = this.menu.getScaledEssence(TANK_FILL_HEIGHT);
        if (essenceHeight > 0) {
            renderEssenceTank(guiGraphics, essenceHeight, palette);
        }

        int progress = this.menu.getScaledProgress(PROGRESS_WIDTH);
        if (progress > 0) {
            MachineProgressBar.renderFill(guiGraphics, this.leftPos + PROGRESS_X, this.topPos + PROGRESS_Y, PROGRESS_WIDTH, PROGRESS_HEIGHT, progress);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // The vanilla slot tooltip is suppressed while an overlay covers the slots.
        if (!this.sideConfigOpen && !this.helpOpen) {
            MachineTooltipOverlay.render(guiGraphics, () -> this.renderTooltip(guiGraphics, mouseX, mouseY));
        }
        MachineSideConfigOverlay.render(guiGraphics, this.font, (ConfigurableMachineMenu) this.menu, this.leftPos, this.topPos, BASE_GUI_WIDTH, this.sideConfigOpen);
        MachineHelpOverlay.renderButton(guiGraphics, this.font, this.leftPos, this.topPos, BASE_GUI_WIDTH, this.helpOpen, mouseX, mouseY);
        if (this.helpOpen) {
            MachineHelpOverlay.renderPanel(
                guiGraphics,
                this.font,
                this.leftPos,
                this.topPos,
                BASE_GUI_WIDTH,
                "container.gymgen.dimensional_synthesizer.help.title",
                "container.gymgen.dimensional_synthesizer.help.store",
                "container.gymgen.dimensional_synthesizer.help.craft",
                "container.gymgen.dimensional_synthesizer.help.dump"
            );
        }

        // isHovering takes GUI-relative coordinates and adds leftPos and topPos itself. Every
        // custom tooltip below is also gated on no overlay being open.
        if (!this.sideConfigOpen && !this.helpOpen && isHovering(ENERGY_X, ENERGY_Y, ENERGY_WIDTH, ENERGY_HEIGHT, mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(
                guiGraphics,
                this.font,
                Component.translatable(
                    "container.gymgen.dimensional_synthesizer.energy",
                    this.menu.getStoredEnergy(),
                    this.menu.getEnergyCapacity()
                ),
                mouseX,
                mouseY
            );
        }

        if (!this.sideConfigOpen && !this.helpOpen && isHovering(TANK_X, TANK_Y, TANK_WIDTH, TANK_HEIGHT, mouseX, mouseY)) {
            EssenceType type = EssenceType.byId(this.menu.getStoredEssenceTypeId());
            // Shows the "empty" text when the amount is zero or the type id does not resolve, so a
            // leftover type id on an empty tank is not named.
            Component essence = this.menu.getStoredEssence() > 0 && type != null
                ? type.displayName()
                : Component.translatable("container.gymgen.dimensional_synthesizer.essence.empty");
            MachineTooltipOverlay.renderTooltip(
                guiGraphics,
                this.font,
                Component.translatable(
                    "container.gymgen.dimensional_synthesizer.essence_typed",
                    essence,
                    this.menu.getStoredEssence(),
                    this.menu.getEssenceCapacity()
                ),
                mouseX,
                mouseY
            );
        }

        if (!this.sideConfigOpen && !this.helpOpen && isHovering(DUMP_BUTTON_X, DUMP_BUTTON_Y, DUMP_BUTTON_SIZE, DUMP_BUTTON_SIZE, mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(
                guiGraphics,
                this.font,
                Component.translatable("container.gymgen.dimensional_synthesizer.dump"),
                mouseX,
                mouseY
            );
        }

        // isHelpClicked is only a position test here, reused as a hover check for the help
        // tooltip.
        if (!this.sideConfigOpen && !this.helpOpen && MachineHelpOverlay.isHelpClicked(this.leftPos, this.topPos, BASE_GUI_WIDTH, mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(
                guiGraphics,
                this.font,
                Component.translatable("container.gymgen.machine.help.tooltip"),
                mouseX,
                mouseY
            );
        }
    }

    /**
     * The order matters. Because the help and cog buttons are tested before "any left click closes
     * help", clicking the help button toggles the panel rather than only closing it. Once help is
     * open, every other left click just closes it, so the dump and side-config branches only ever
     * run with help closed.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && MachineHelpOverlay.isHelpClicked(this.leftPos, this.topPos, BASE_GUI_WIDTH, mouseX, mouseY)) {
            this.helpOpen = !this.helpOpen;
            this.sideConfigOpen = false;
            return true;
        }
        if (button == 0 && MachineSideConfigOverlay.isCogClicked(this.leftPos, this.topPos, BASE_GUI_WIDTH, mouseX, mouseY)) {
            this.sideConfigOpen = !this.sideConfigOpen;
            this.helpOpen = false;
            return true;
        }
        if (button == 0 && this.helpOpen) {
            this.helpOpen = false;
            return true;
        }
        if (button == 0 && !this.sideConfigOpen && isHovering(DUMP_BUTTON_X, DUMP_BUTTON_Y, DUMP_BUTTON_SIZE, DUMP_BUTTON_SIZE, mouseX, mouseY)) {
            // Only the machine position is sent. The tank empties on screen only when the synced
            // menu values change.
            PacketDistributor.sendToServer(new DumpSynthesizerEssencePayload(this.menu.gymgen$getBlockPos()));
            return true;
        }
        if (button == 0 && MachineSideConfigOverlay.handleClick((ConfigurableMachineMenu) this.menu, this.leftPos, this.topPos, BASE_GUI_WIDTH, this.sideConfigOpen, mouseX, mouseY)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * These accessors expose the protected layout fields of AbstractContainerScreen to code
     * outside its class hierarchy.
     */
    public int gymgen$getLeftPos() {
        return this.leftPos;
    }

    public int gymgen$getTopPos() {
        return this.topPos;
    }

    public int gymgen$getImageWidth() {
        return this.imageWidth;
    }

    public int gymgen$getImageHeight() {
        return this.imageHeight;
    }

    /**
     * Draws the fill from the bottom up in rows of 2-pixel cells. For example, essenceHeight 5
     * gives ceil(5 / 2) = 3 rows. Rows 0 and 1 are 2 pixels tall, and row 2 is clipped by
     * Math.max(top, ...) to 1 pixel, so the drawn height is exactly 5.
     */
    private void renderEssenceTank(GuiGraphics guiGraphics, int essenceHeight, EssencePalette palette) {
        int x = this.leftPos + TANK_FILL_X;
        int bottom = this.topPos + TANK_FILL_Y + TANK_FILL_HEIGHT;
        int top = bottom - essenceHeight;
        // The animation is driven by wall-clock time rather than partialTick, so the pattern moves
        // to a new frame every 170 ms regardless of frame rate.
        long frame = System.currentTimeMillis() / 170L;

        // Fill the tank bottom-up with animated cells, darkening toward the top
        int columns = (int)Math.ceil((double)TANK_FILL_WIDTH / TANK_CELL_SIZE);
        int rows = (int)Math.ceil((double)essenceHeight / TANK_CELL_SIZE);
        for (int row = 0; row < rows; row++) {
            int cellBottom = bottom - row * TANK_CELL_SIZE;
            int cellTop = Math.max(top, cellBottom - TANK_CELL_SIZE);
            int cellHeight = cellBottom - cellTop;
            if (cellHeight <= 0) {
                continue;
            }

            // depth runs from 0 at the bottom row to 1 at the top, blending up to 18% toward
            // palette.deep. A single row gets 0 to avoid dividing by zero.
            double depth = rows <= 1 ? 0.0D : (double)row / (double)(rows - 1);
            for (int column = 0; column < columns; column++) {
                int cellX = x + column * TANK_CELL_SIZE;
                int cellWidth = Math.min(TANK_CELL_SIZE, x + TANK_FILL_WIDTH - cellX);
                if (cellWidth <= 0) {
                    continue;
                }

                // The hash can be negative, so floorMod is used instead of % to keep the index in
                // 0..length-1.
                int color = palette.colors()[Math.floorMod(noise(column, row, frame), palette.colors().length)];
                color = lerpColor(color, palette.deep(), depth * 0.18D);
                // Addition binds tighter than &, so this tests (row + frame) & 3. Every fourth row
                // is tinted toward mid, and the bands move up one row each frame.
                if ((row + frame & 3L) == 0L) {
                    color = lerpColor(color, palette.mid(), 0.18D);
                }
                // Tints one diagonal in eight toward the highlight, and the stripes slide by one
                // column each frame.
                if (((column - row + frame) & 7L) == 0L) {
                    color = lerpColor(color, palette.highlight(), 0.32D);
                }
                // Roughly one cell in 16 becomes a solid highlight sparkle. Hashing frame / 2
                // makes sparkles change every 340 ms instead of every 170 ms.
                if (((noise(column + 11, row - 3, frame / 2L) >>> 1) & 0xF) == 0) {
                    color = palette.highlight();
                }
                guiGraphics.fill(cellX, cellTop, cellX + cellWidth, cellTop + cellHeight, color);
            }
        }

        // Shimmering surface line on top of the liquid
        if (essenceHeight >= 2) {
            // Runs pixel by pixel across the top row of the liquid, skipped when the fill is under
            // 2 pixels.
            for (int column = 0; column < TANK_FILL_WIDTH; column++) {
                // Seeding with essenceHeight makes the shimmer pattern change with the fill level
                // as well as over time.
                int shimmer = noise(column, essenceHeight, frame);
                int color = (shimmer & 1) == 0
                    ? palette.surface()
                    : lerpColor(palette.surface(), palette.mid(), 0.45D);
                guiGraphics.fill(x + column, top, x + column + 1, top + 1, color);
                // About one column in eight gets a second, lighter pixel below the surface. The
                // bound check keeps it inside the fill when the fill is thin.
                if ((shimmer & 7) == 0 && top + 1 < bottom) {
                    guiGraphics.fill(x + column, top + 1, x + column + 1, top + 2, lerpColor(color, palette.highlight(), 0.35D));
                }
            }
        }
    }

    /**
     * Paints three nested rectangles: a dark border, a light bevel, and an interior in
     * palette.deep. The interior covers exactly the fill area, so an empty tank shows the deep
     * color.
     */
    private void renderEssenceFrame(GuiGraphics guiGraphics, EssencePalette palette) {
        int x = this.leftPos + TANK_X;
        int y = this.topPos + TANK_Y;
        guiGraphics.fill(x, y, x + TANK_WIDTH, y + TANK_HEIGHT, 0xFF32363D);
        guiGraphics.fill(x + 1, y + 1, x + TANK_WIDTH - 1, y + TANK_HEIGHT - 1, 0xFFCAD4DC);
        guiGraphics.fill(x + 2, y + 2, x + TANK_WIDTH - 2, y + TANK_HEIGHT - 2, palette.deep());
    }

    private void renderDumpButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = this.leftPos + DUMP_BUTTON_X;
        int y = this.topPos + DUMP_BUTTON_Y;
        // Uses the same isHovering rectangle as mouseClicked, so the hover highlight matches the
        // clickable area.
        boolean hovered = isHovering(DUMP_BUTTON_X, DUMP_BUTTON_Y, DUMP_BUTTON_SIZE, DUMP_BUTTON_SIZE, mouseX, mouseY);
        boolean hasEssence = this.menu.getStoredEssence() > 0;

        guiGraphics.fill(x, y, x + DUMP_BUTTON_SIZE, y + DUMP_BUTTON_SIZE, 0xFF32363D);
        guiGraphics.fill(x + 1, y + 1, x + DUMP_BUTTON_SIZE - 1, y + DUMP_BUTTON_SIZE - 1, hovered ? 0xFF59616B : 0xFFD2D2D2);
        guiGraphics.fill(x + 2, y + 2, x + DUMP_BUTTON_SIZE - 2, y + DUMP_BUTTON_SIZE - 2, hovered ? 0xFF3A414B : 0xFF424850);

        // Small bin icon, dimmed when the tank is empty
        int iconColor = hasEssence ? 0xFFE8EEF8 : 0xFF8B929A;
        // A bin drawn from rectangles: a lid at row 3, a wider rim at row 5, two walls over rows 6
        // to 9 and a base joining them at row 9.
        guiGraphics.fill(x + 4, y + 3, x + 8, y + 4, iconColor);
        guiGraphics.fill(x + 3, y + 5, x + 9, y + 6, iconColor);
        guiGraphics.fill(x + 4, y + 6, x + 5, y + 10, iconColor);
        guiGraphics.fill(x + 7, y + 6, x + 8, y + 10, iconColor);
        guiGraphics.fill(x + 5, y + 9, x + 7, y + 10, iconColor);
    }

    // Hashes a cell position and animation frame into a pseudo-random int
    private static int noise(long x, long y, long frame) {
        // Multiplies each coordinate by a different odd constant and XORs them together. Then it
        // applies rounds of shift-XOR and multiply so neighbouring cells and frames give unrelated
        // bits. Only the low 32 bits are returned, so the result may be negative.
        long value = x * 0x4F9939F508L;
        value ^= y * 0x1EF1565BD5L;
        value ^= frame * 0x0285B825L;
        value ^= value >>> 33;
        value *= 0xFF51AFD7ED558CCDL;
        value ^= value >>> 33;
        value *= 0xC4CEB9FE1A85EC53L;
        value ^= value >>> 33;
        return (int)value;
    }

    /**
     * Blends each ARGB channel separately. The unsigned shifts with masks keep alpha in 0..255.
     * For example, 0xFF000000 to 0xFFFFFFFF at 0.5 gives 127.5 per color channel, which rounds to
     * 128, giving 0xFF808080.
     */
    private static int lerpColor(int from, int to, double delta) {
        double clamped = Math.max(0.0D, Math.min(1.0D, delta));
        int a = lerpChannel(from >>> 24 & 0xFF, to >>> 24 & 0xFF, clamped);
        int r = lerpChannel(from >>> 16 & 0xFF, to >>> 16 & 0xFF, clamped);
        int g = lerpChannel(from >>> 8 & 0xFF, to >>> 8 & 0xFF, clamped);
        int b = lerpChannel(from & 0xFF, to & 0xFF, clamped);
        return a << 24 | r << 16 | g << 8 | b;
    }

    private static int lerpChannel(int from, int to, double delta) {
        // The clamped delta keeps the result between from and to, so the value stays in 0..255 and
        // the cast from long loses nothing.
        return (int)Math.round(from + (to - from) * delta);
    }

    /**
     * An unknown id reaches here as null and gets the dimensional palette, as does any type
     * without its own branch.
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
     * The colors array must be non-empty, since renderEssenceTank takes floorMod by its length.
     */
    private record EssencePalette(int deep, int mid, int highlight, int surface, int[] colors) {
    }
}
