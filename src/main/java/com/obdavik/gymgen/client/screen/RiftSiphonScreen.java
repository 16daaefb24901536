/*
 * Client-side screen for the rift siphon machine. It draws the background, the energy, fuel and
 * waste gauges and a column of status readouts, reading every value from the menu on each frame.
 * Three boolean flags control three overlays: the help panel, the automation config panel and the
 * mode dropdown. After any click at most one of them is open. mouseClicked routes left clicks in a
 * fixed priority order. The screen only flips its own flags; machine changes (mode, venting,
 * automation, structure guide) are sent to the server as payloads, so they appear on screen only
 * once the menu's values change.
 */
package com.obdavik.gymgen.client.screen;

import com.obdavik.gymgen.machine.EssenceType;
import com.obdavik.gymgen.machine.RiftSiphonDimensionEffect;
import com.obdavik.gymgen.machine.RiftSiphonMode;
import com.obdavik.gymgen.menu.RiftSiphonMenu;
import com.obdavik.gymgen.network.RequestRiftSiphonVentPayload;
import com.obdavik.gymgen.network.SetMultiblockGuidePayload;
import com.obdavik.gymgen.network.SetRiftSiphonAutomationPayload;
import com.obdavik.gymgen.network.SetRiftSiphonModePayload;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Screen bound to RiftSiphonMenu. Most layout constants below are offsets from leftPos/topPos
 * inside a 256x256 image. The click tests and the drawing code recompute the same positions
 * separately, so a moved widget must be changed in both places.
 */
public final class RiftSiphonScreen extends AbstractContainerScreen<RiftSiphonMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("gymgen", "textures/gui/rift_siphon.png");
    /**
     * The cog and mode-button textures are two-frame sheets stacked vertically (12 wide, 24 tall).
     * The blit calls pick the lower frame for the open or hovered state by passing a v offset of
     * 12.
     */
    private static final ResourceLocation COG_TEXTURE = ResourceLocation.fromNamespaceAndPath("gymgen", "textures/gui/machine_config_cog.png");
    private static final ResourceLocation MODE_BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath("gymgen", "textures/gui/machine_mode_button.png");
    private static final ResourceLocation WARNING_YELLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("gymgen", "textures/gui/rift_siphon_warning_yellow.png");
    private static final ResourceLocation WARNING_RED_TEXTURE = ResourceLocation.fromNamespaceAndPath("gymgen", "textures/gui/rift_siphon_warning_red.png");
    /**
     * Energy gauge frame. Its fill is inset 2 px on every side, giving an 8x58 fill area inside
     * the 12x62 frame; 58 is the pixel height passed to getScaledEnergy.
     */
    private static final int ENERGY_X = 198;
    private static final int ENERGY_Y = 22;
    private static final int ENERGY_WIDTH = 12;
    private static final int ENERGY_HEIGHT = 62;
    private static final int ENERGY_FILL_X = ENERGY_X + 2;
    private static final int ENERGY_FILL_Y = ENERGY_Y + 2;
    private static final int ENERGY_FILL_WIDTH = ENERGY_WIDTH - 4;
    private static final int ENERGY_FILL_HEIGHT = ENERGY_HEIGHT - 4;
    /**
     * Fuel tank sits directly under the energy gauge (86 = 22 + 62 + 2) and uses the same 8x58
     * fill geometry.
     */
    private static final int FUEL_TANK_X = 198;
    private static final int FUEL_TANK_Y = 86;
    private static final int FUEL_TANK_WIDTH = 12;
    private static final int FUEL_TANK_HEIGHT = 62;
    private static final int FUEL_FILL_X = FUEL_TANK_X + 2;
    private static final int FUEL_FILL_Y = FUEL_TANK_Y + 2;
    private static final int FUEL_FILL_WIDTH = FUEL_TANK_WIDTH - 4;
    private static final int FUEL_FILL_HEIGHT = FUEL_TANK_HEIGHT - 4;
    /**
     * Edge length in pixels of the animated squares in both tanks, not only fuel. An 8 px wide
     * fill gives 4 columns, and a full 58 px fill gives 29 rows.
     */
    private static final int FUEL_CELL_SIZE = 2;
    /**
     * ARGB colors with alpha in the top byte, matching how lerpColor splits channels. Deep is
     * blended in more toward the top rows, mid marks moving bands, highlight marks diagonal
     * sparkles and surface colors the top line.
     */
    private static final int FUEL_DEEP = 0xFF270A35;
    private static final int FUEL_MID = 0xFF6E1B68;
    private static final int FUEL_HIGHLIGHT = 0xFFFFD7F7;
    private static final int FUEL_SURFACE = 0xFFFF78D6;
    /**
     * Base colors for each fuel cell. A per-cell noise value picks the index, wrapped by floorMod
     * into 0..length-1.
     */
    private static final int[] FUEL_PALETTE = {0xFF270A35, 0xFF6E1B68, 0xFF48114E, 0xFF9D2B86, 0xFFE344B0, 0xFFFF5EC9};
    private static final int WASTE_TANK_X = 198;
    private static final int WASTE_TANK_Y = 150;
    private static final int WASTE_TANK_WIDTH = 12;
    private static final int WASTE_TANK_HEIGHT = 62;
    private static final int WASTE_FILL_X = WASTE_TANK_X + 2;
    private static final int WASTE_FILL_Y = WASTE_TANK_Y + 2;
    private static final int WASTE_FILL_WIDTH = WASTE_TANK_WIDTH - 4;
    private static final int WASTE_FILL_HEIGHT = WASTE_TANK_HEIGHT - 4;
    /**
     * Waste tank colors, in the same roles as the fuel colors above.
     */
    private static final int WASTE_DEEP = 0xFF201634;
    private static final int WASTE_MID = 0xFF5D3965;
    private static final int WASTE_HIGHLIGHT = 0xFFFFF1B8;
    private static final int WASTE_SURFACE = 0xFFFF75CE;
    private static final int[] WASTE_PALETTE = {0xFF201634, 0xFF5D3965, 0xFF44255B, 0xFF8A4A86, 0xFFD744A7, 0xFFE0AE54};
    /**
     * The mode button's x is imageWidth minus this, which is 164 for a 256-wide image.
     */
    private static final int MODE_BUTTON_RIGHT_OFFSET = 92;
    private static final int MODE_BUTTON_Y = 5;
    private static final int MODE_BUTTON_SIZE = 12;
    /**
     * Passed to MachineHelpOverlay both when drawing the help button and when hit-testing it. The
     * two calls must keep receiving the same width or clicks will miss the drawn button.
     */
    private static final int HELP_BUTTON_IMAGE_WIDTH = 218;
    /**
     * One dropdown row per RiftSiphonMode, each 14 px tall, in a list 100 px wide.
     */
    private static final int MODE_DROPDOWN_WIDTH = 100;
    private static final int MODE_DROPDOWN_ENTRY_HEIGHT = 14;
    /**
     * Vent button rectangle, relative to the GUI origin. It is drawn in renderBg and hit-tested
     * with isHovering.
     */
    private static final int VENT_X = 126;
    private static final int VENT_Y = 5;
    private static final int VENT_WIDTH = 34;
    private static final int VENT_HEIGHT = 12;
    /**
     * The cog's x is imageWidth minus 56, which is 200 for a 256-wide image. Its y matches the
     * mode button and vent row.
     */
    private static final int CONFIG_COG_SIZE = 12;
    private static final int CONFIG_COG_RIGHT_OFFSET = 56;
    private static final int CONFIG_COG_Y = 5;
    /**
     * The config panel is 170 wide; configPanelX puts its left edge at leftPos + 80 for a 256-wide
     * image. The pill column starts 116 px into the panel and is 46 wide, ending 8 px inside the
     * right edge.
     */
    private static final int CONFIG_PANEL_WIDTH = 170;
    private static final int CONFIG_PANEL_PADDING = 7;
    private static final int CONFIG_ROW_HEIGHT = 13;
    private static final int CONFIG_BUTTON_X = 116;
    private static final int CONFIG_BUTTON_WIDTH = 46;
    /**
     * Negative x draws the 15x15 warning icon 22 px left of the GUI's left edge, outside the
     * background texture.
     */
    private static final int SAFETY_WARNING_X = -22;
    private static final int SAFETY_WARNING_Y = 5;
    private static final int SAFETY_WARNING_SIZE = 15;
    /**
     * Primary readouts start at x 18. The dimension lines use the wide 172 px budget, the others
     * 104 px. The right-hand cell at y 106 starts at x 108 with 82 px.
     */
    private static final int READOUT_X = 18;
    private static final int READOUT_WIDTH = 104;
    private static final int READOUT_WIDE_WIDTH = 172;
    private static final int SECONDARY_READOUT_X = 108;
    private static final int SECONDARY_READOUT_WIDTH = 82;
    /**
     * Readout text colors, ARGB. drawReadout draws them with a shadow.
     */
    private static final int READOUT_INFO = 0xFFEAF7FF;
    private static final int READOUT_GOOD = 0xFF9DFFD0;
    private static final int READOUT_WARN = 0xFFFFDC8A;
    private static final int READOUT_BAD = 0xFFFF9D9D;
    private static final int READOUT_MUTED = 0xFFD6E4EE;
    /**
     * Readouts are never drawn larger than 80% of font size. drawReadout shrinks them further when
     * the text is wider than its width budget.
     */
    private static final float READOUT_MAX_SCALE = 0.80F;
    /**
     * Overlay flags. Each click handler that opens one overlay clears the other two. Tooltips and
     * some clicks check these flags so a hidden widget under an overlay does not react.
     */
    private boolean sideConfigOpen;
    private boolean helpOpen;
    private boolean modeDropdownOpen;

    /**
     * Uses a 256x256 image instead of the default size, and places the title and player-inventory
     * labels to fit that background.
     */
    public RiftSiphonScreen(RiftSiphonMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 256;
        this.imageHeight = 256;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 28;
        this.inventoryLabelY = 132;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Copies the whole 256x256 region of the GUI texture at the screen's top-left corner.
        guiGraphics.blit(TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, 256, 256);
        // The menu scales stored energy to a pixel height out of 58. Zero skips the fill entirely,
        // so an empty gauge shows only the background.
        int energyHeight = this.menu.getScaledEnergy(ENERGY_FILL_HEIGHT);
        if (energyHeight > 0) {
            MachineEnergyBar.renderFill(guiGraphics, this.leftPos + ENERGY_FILL_X, this.topPos + ENERGY_FILL_Y, ENERGY_FILL_WIDTH, ENERGY_FILL_HEIGHT, energyHeight);
        }
        // Same zero-skip for fuel. A positive height goes through the animated pixel tank.
        int fuelHeight = this.menu.getScaledFuel(FUEL_FILL_HEIGHT);
        if (fuelHeight > 0) {
            renderFuelTank(guiGraphics, fuelHeight);
        }
        int wasteHeight = this.menu.getScaledWaste(WASTE_FILL_HEIGHT);
        if (wasteHeight > 0) {
            renderWasteTank(guiGraphics, wasteHeight);
        }
        // The vent button is painted in the background pass, so slot items and labels drawn
        // afterward appear above it.
        renderVentButton(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // renderLabels coordinates are relative to the GUI origin, because AbstractContainerScreen
        // translates the pose by leftPos/topPos before calling it.
        guiGraphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFF3F3F3F, false);
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF3F3F3F, false);
        // The synced essence type id selects the dimension effect. That effect supplies the
        // dimension name, the hazard name and color, the hazard time limit and the manual vent
        // pressure used elsewhere in this screen.
        EssenceType essenceType = EssenceType.byId(this.menu.getEssenceTypeId());
        RiftSiphonDimensionEffect dimensionEffect = RiftSiphonDimensionEffect.byEssenceType(essenceType);
        drawReadout(
                guiGraphics,
                Component.translatable("container.gymgen.rift_siphon.dimension", Component.translatable(dimensionEffect.dimensionTranslationKey())),
                READOUT_X,
                31,
                READOUT_WIDE_WIDTH,
                READOUT_INFO);
        drawReadout(
                guiGraphics,
                Component.translatable("container.gymgen.rift_siphon.dimension_hazard", Component.translatable(dimensionEffect.hazardTranslationKey())),
                READOUT_X,
                42,
                READOUT_WIDE_WIDTH,
                dimensionHazardColor(dimensionEffect));
        drawReadout(
                guiGraphics,
                Component.translatable("container.gymgen.rift_siphon.output", this.menu.getOutputRate()),
                READOUT_X,
                53,
                READOUT_WIDTH,
                READOUT_INFO);
        // The pressure readout pairs the raw value with a status word. For example, pressure 60
        // reads "pressurized" in the warn color, unless status code 9 forces the bad color.
        drawReadout(
                guiGraphics,
                Component.translatable("container.gymgen.rift_siphon.pressure", this.menu.getPressure(), pressureStatus(this.menu.getPressure())),
                READOUT_X,
                64,
                READOUT_WIDTH,
                pressureColor(this.menu.getPressure(), this.menu.getStatusCode()));
        // Green when the built vents meet the requirement. For example, 3 of 4 vents shows red,
        // while 4 of 4 or 5 of 4 shows green.
        drawReadout(
                guiGraphics,
                Component.translatable("container.gymgen.rift_siphon.vents_required", this.menu.getVentCount(), this.menu.getRequiredVentCount()),
                READOUT_X,
                75,
                READOUT_WIDTH,
                this.menu.getVentCount() >= this.menu.getRequiredVentCount() ? READOUT_GOOD : READOUT_BAD);
        // The status text and its color come from two switches on the same status code. Add any
        // new code to both statusComponent and statusColor.
        drawReadout(guiGraphics, statusComponent(), READOUT_X, 87, READOUT_WIDTH, statusColor());
        drawReadout(
                guiGraphics,
                Component.translatable(this.menu.isOutletValid()
                        ? "container.gymgen.rift_siphon.outlet_valid"
                        : "container.gymgen.rift_siphon.outlet_invalid"),
                READOUT_X,
                106,
                90,
                this.menu.isOutletValid() ? READOUT_GOOD : READOUT_BAD);
        // The right-hand cell at y 106 is shared. While the structure is invalid and the menu
        // reports a mismatch, it shows the mismatching block's coordinates in place of the
        // waste-output state.
        if (!this.menu.isStructureValid() && this.menu.hasMismatch()) {
            drawReadout(
                    guiGraphics,
                    Component.translatable(
                            "container.gymgen.rift_siphon.missing",
                            this.menu.getMismatchX(),
                            this.menu.getMismatchY(),
                            this.menu.getMismatchZ()),
                    SECONDARY_READOUT_X,
                    106,
                    SECONDARY_READOUT_WIDTH,
                    READOUT_BAD);
        } else {
            // In PASSIVE mode the waste-output line is green even when the output is invalid.
            drawReadout(
                    guiGraphics,
                    Component.translatable(this.menu.isWasteOutputValid()
                            ? "container.gymgen.rift_siphon.waste_output_valid"
                            : "container.gymgen.rift_siphon.waste_output_invalid"),
                    SECONDARY_READOUT_X,
                    106,
                    SECONDARY_READOUT_WIDTH,
                    this.menu.isWasteOutputValid() || this.menu.getMode() == RiftSiphonMode.PASSIVE ? READOUT_GOOD : READOUT_BAD);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background, slots and labels. Everything after it is layered on
        // top, so the warning icon, mode selector, config panel and help panel cover slot
        // contents.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderSafetyWarning(guiGraphics);
        renderModeSelector(guiGraphics, mouseX, mouseY);
        // The vanilla slot-item tooltip is suppressed while any overlay is open, so it does not
        // draw through a panel.
        if (!this.sideConfigOpen && !this.helpOpen && !this.modeDropdownOpen) {
            MachineTooltipOverlay.render(guiGraphics, () -> this.renderTooltip(guiGraphics, mouseX, mouseY));
        }
        // Drawn after the slot tooltip; its z offset of 500 keeps the panel above item renders.
        renderRiftConfig(guiGraphics, mouseX, mouseY);
        MachineHelpOverlay.renderButton(guiGraphics, this.font, this.leftPos, this.topPos, HELP_BUTTON_IMAGE_WIDTH, this.helpOpen, mouseX, mouseY);
        if (this.helpOpen) {
            MachineHelpOverlay.renderPanel(
                    guiGraphics,
                    this.font,
                    this.leftPos,
                    this.topPos,
                    this.imageWidth,
                    "container.gymgen.rift_siphon.help.title",
                    "container.gymgen.rift_siphon.help.modes",
                    "container.gymgen.rift_siphon.help.vents",
                    "container.gymgen.rift_siphon.help.safety",
                    "container.gymgen.rift_siphon.help.waste");
        }
        // isHovering takes GUI-relative coordinates and adds leftPos/topPos itself, so the gauge
        // constants are passed unchanged.
        if (!this.sideConfigOpen && !this.helpOpen && isHovering(ENERGY_X, ENERGY_Y, ENERGY_WIDTH, ENERGY_HEIGHT, mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(
                    guiGraphics,
                    this.font,
                    Component.translatable("container.gymgen.machine.energy_stored", this.menu.getStoredEnergy(), this.menu.getEnergyCapacity()),
                    mouseX,
                    mouseY);
        }
        if (!this.sideConfigOpen && !this.helpOpen && isHovering(FUEL_TANK_X, FUEL_TANK_Y, FUEL_TANK_WIDTH, FUEL_TANK_HEIGHT, mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(
                    guiGraphics,
                    this.font,
                    Component.translatable(
                            "container.gymgen.rift_siphon.essence_storage",
                            this.menu.getFuelEssence(),
                            this.menu.getFuelEssenceCapacity()),
                    mouseX,
                    mouseY);
        }
        if (!this.sideConfigOpen && !this.helpOpen && isHovering(WASTE_TANK_X, WASTE_TANK_Y, WASTE_TANK_WIDTH, WASTE_TANK_HEIGHT, mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(
                    guiGraphics,
                    this.font,
                    Component.translatable("container.gymgen.rift_siphon.waste", this.menu.getWasteCount(), this.menu.getWasteCapacity()),
                    mouseX,
                    mouseY);
        }
        // hoveredModeSelector returns the dropdown row under the cursor, or the current mode while
        // over the button. Tooltip keys are built from the mode's serialized name with suffixes
        // .tooltip.1 to .tooltip.3.
        if (!this.sideConfigOpen && !this.helpOpen && hoveredModeSelector(mouseX, mouseY) != null) {
            RiftSiphonMode mode = hoveredModeSelector(mouseX, mouseY);
            MachineTooltipOverlay.renderComponentTooltip(
                    guiGraphics,
                    this.font,
                    List.of(
                            Component.translatable(mode.translationKey()),
                            Component.translatable("container.gymgen.rift_siphon.mode." + mode.getSerializedName() + ".tooltip.1"),
                            Component.translatable("container.gymgen.rift_siphon.mode." + mode.getSerializedName() + ".tooltip.2"),
                            Component.translatable("container.gymgen.rift_siphon.mode." + mode.getSerializedName() + ".tooltip.3")),
                    mouseX,
                    mouseY);
        }
        // The first vent tooltip line embeds the pressure a manual vent would release, formatted
        // by manualVentPressureText.
        if (!this.sideConfigOpen
                && !this.helpOpen
                && isHovering(VENT_X, VENT_Y, VENT_WIDTH, VENT_HEIGHT, mouseX, mouseY)) {
            MachineTooltipOverlay.renderComponentTooltip(
                    guiGraphics,
                    this.font,
                    List.of(
                            Component.translatable(
                                    "container.gymgen.rift_siphon.vent.tooltip",
                                    manualVentPressureText()),
                            Component.translatable("container.gymgen.rift_siphon.vent.tooltip.detail").withStyle(ChatFormatting.GRAY),
                            Component.translatable("container.gymgen.rift_siphon.vent.tooltip.shutdown").withStyle(ChatFormatting.GRAY),
                            Component.translatable("container.gymgen.rift_siphon.vent.tooltip.redstone").withStyle(ChatFormatting.GRAY)),
                    mouseX,
                    mouseY);
        }
        if (!this.sideConfigOpen
                && !this.helpOpen
                && MachineHelpOverlay.isHelpClicked(this.leftPos, this.topPos, HELP_BUTTON_IMAGE_WIDTH, mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(
                    guiGraphics,
                    this.font,
                    Component.translatable("container.gymgen.machine.help.tooltip"),
                    mouseX,
                    mouseY);
        }
        // Unlike the other tooltips, the safety-warning tooltip is not gated on the overlay flags.
        // Hovering the icon outside the GUI always shows it.
        if (isHoveringSafetyWarning(mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(
                    guiGraphics,
                    this.font,
                    Component.translatable("container.gymgen.rift_siphon.safety_missing.tooltip"),
                    mouseX,
                    mouseY);
        }
    }

    /**
     * Left clicks are tested in priority order: help button, cog, mode button, open help panel,
     * open config panel, open dropdown, vent button. The first match consumes the click. Anything
     * unmatched goes to vanilla slot handling.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The help button is checked first so it can toggle even while another overlay covers that
        // area. Opening or closing help closes the other two overlays.
        if (button == 0 && MachineHelpOverlay.isHelpClicked(this.leftPos, this.topPos, HELP_BUTTON_IMAGE_WIDTH, mouseX, mouseY)) {
            this.helpOpen = !this.helpOpen;
            this.sideConfigOpen = false;
            this.modeDropdownOpen = false;
            return true;
        }
        if (button == 0 && isRiftConfigCogClicked(mouseX, mouseY)) {
            this.sideConfigOpen = !this.sideConfigOpen;
            this.helpOpen = false;
            this.modeDropdownOpen = false;
            return true;
        }
        if (button == 0 && isHoveringModeSelector(mouseX, mouseY)) {
            // A plain toggle when nothing else is open. If help or config was open, the click
            // opens the dropdown instead. For example, dropdown false and help true gives true.
            this.modeDropdownOpen = !this.modeDropdownOpen || this.sideConfigOpen || this.helpOpen;
            this.sideConfigOpen = false;
            this.helpOpen = false;
            return true;
        }
        // Any other left click while help is open only closes it. The click is consumed so the
        // slots under the panel do not receive it.
        if (button == 0 && this.helpOpen) {
            this.helpOpen = false;
            this.modeDropdownOpen = false;
            return true;
        }
        // While the config panel is open, it takes every remaining left click, including clicks
        // outside, which close it.
        if (button == 0 && this.sideConfigOpen) {
            return handleRiftConfigClick(mouseX, mouseY);
        }
        if (button == 0 && !this.sideConfigOpen) {
            // Any click while the dropdown is open closes it. A click on a row also asks the
            // server to switch to that mode by id. Clicks outside the rows are consumed, so they
            // do not reach slots.
            if (this.modeDropdownOpen) {
                RiftSiphonMode dropdownMode = dropdownModeAt(mouseX, mouseY);
                this.modeDropdownOpen = false;
                if (dropdownMode != null) {
                    PacketDistributor.sendToServer(new SetRiftSiphonModePayload(
                            this.menu.gymgen$getBlockPos(),
                            dropdownMode.id()));
                }
                return true;
            }
            // The vent request carries only the block position. Whether venting starts is up to
            // the server, and the result shows through menu.isVenting.
            if (isHovering(VENT_X, VENT_Y, VENT_WIDTH, VENT_HEIGHT, mouseX, mouseY)) {
                PacketDistributor.sendToServer(new RequestRiftSiphonVentPayload(this.menu.gymgen$getBlockPos()));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * The pose is pushed and moved to z 500 so the cog and panel render above slot items. The
     * finally block pops it even on the early return when the panel is closed.
     */
    private void renderRiftConfig(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0.0F, 0.0F, 500.0F);
        try {
            renderRiftConfigCog(guiGraphics, mouseX, mouseY);
            // The cog is always drawn; the panel body only while sideConfigOpen is set.
            if (!this.sideConfigOpen) {
                return;
            }
            int panelX = configPanelX();
            // Panel top is topPos + 21 (5 + 12 + 4), just below the cog, with a fixed height of
            // 74. handleRiftConfigClick repeats these numbers and must match.
            int panelY = this.topPos + CONFIG_COG_Y + CONFIG_COG_SIZE + 4;
            int panelHeight = 74;
            guiGraphics.fill(panelX, panelY, panelX + CONFIG_PANEL_WIDTH, panelY + panelHeight, 0xFF282C33);
            guiGraphics.fill(panelX + 1, panelY + 1, panelX + CONFIG_PANEL_WIDTH - 1, panelY + panelHeight - 1, 0xFFD2D2D2);
            guiGraphics.fill(panelX + 2, panelY + 2, panelX + CONFIG_PANEL_WIDTH - 2, panelY + panelHeight - 2, 0xFF3A3F47);
            guiGraphics.drawString(
                    this.font,
                    Component.translatable("container.gymgen.rift_siphon.config.title"),
                    panelX + CONFIG_PANEL_PADDING,
                    panelY + 6,
                    0xFFE8EEF8,
                    false);
            // Three rows start 22 px below the panel top and are spaced 13 px apart, ending at
            // panel offset 61, inside the 74 px panel. The row index only selects the stripe
            // shade.
            renderRiftConfigRow(
                    guiGraphics,
                    panelX,
                    configFirstRowY(panelY),
                    0,
                    Component.translatable("container.gymgen.rift_siphon.config.fuel_input"),
                    this.menu.isAutoFuelInputEnabled());
            renderRiftConfigRow(
                    guiGraphics,
                    panelX,
                    configFirstRowY(panelY) + CONFIG_ROW_HEIGHT,
                    1,
                    Component.translatable("container.gymgen.rift_siphon.config.waste_output"),
                    this.menu.isAutoWasteOutputEnabled());
            renderRiftConfigRow(
                    guiGraphics,
                    panelX,
                    configFirstRowY(panelY) + CONFIG_ROW_HEIGHT * 2,
                    2,
                    Component.translatable("container.gymgen.machine.structure_guide"),
                    this.menu.gymgen$isStructureGuideVisible());
        } finally {
            guiGraphics.pose().popPose();
        }
    }

    private void renderRiftConfigCog(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = this.leftPos + this.imageWidth - CONFIG_COG_RIGHT_OFFSET;
        int y = this.topPos + CONFIG_COG_Y;
        // The v offset selects the second sprite frame while the panel is open. The last argument
        // gives the texture height as two frames.
        guiGraphics.blit(COG_TEXTURE, x, y, 0.0F, this.sideConfigOpen ? CONFIG_COG_SIZE : 0.0F, CONFIG_COG_SIZE, CONFIG_COG_SIZE, CONFIG_COG_SIZE, CONFIG_COG_SIZE * 2);
    }

    private void renderRiftConfigRow(GuiGraphics guiGraphics, int panelX, int rowY, int rowIndex, Component label, boolean enabled) {
        // Alternating stripe shade from the row index's low bit. The band spans the panel width
        // minus 4 px on each side and starts 1 px above rowY.
        guiGraphics.fill(panelX + 4, rowY - 1, panelX + CONFIG_PANEL_WIDTH - 4, rowY + CONFIG_ROW_HEIGHT - 1, (rowIndex & 1) == 0 ? 0xFF2D3440 : 0xFF38404D);
        // The label is left-aligned and shrunk to 103 px, leaving room before the pill at offset
        // 116.
        drawLeftFittedLabel(guiGraphics, label, panelX + CONFIG_PANEL_PADDING + 1, rowY + 2, 103, 0xFFE8EEF8);
        drawConfigPill(guiGraphics, panelX + CONFIG_BUTTON_X, rowY + 1, Component.translatable(enabled
                ? "container.gymgen.rift_siphon.config.on"
                : "container.gymgen.rift_siphon.config.off"), enabled ? 0xFF2F6F82 : 0xFF5A3030);
    }

    /**
     * A 46x10 pill with a 1 px dark border around the state color. The label is centered in the
     * inner width of 42 px.
     */
    private void drawConfigPill(GuiGraphics guiGraphics, int x, int y, Component label, int color) {
        guiGraphics.fill(x, y, x + CONFIG_BUTTON_WIDTH, y + 10, 0xFF262A31);
        guiGraphics.fill(x + 1, y + 1, x + CONFIG_BUTTON_WIDTH - 1, y + 9, color);
        drawFittedLabel(guiGraphics, label, x + 2, y + 1, CONFIG_BUTTON_WIDTH - 4);
    }

    /**
     * Shrinks only, never enlarges, and keeps the left edge fixed. For example, a 130 px label
     * with a 103 px budget draws at scale 103/130, about 0.79. Zero-width text or budget draws
     * nothing.
     */
    private void drawLeftFittedLabel(GuiGraphics guiGraphics, Component label, int x, int y, int width, int color) {
        int textWidth = this.font.width(label);
        if (textWidth <= 0 || width <= 0) {
            return;
        }
        float scale = textWidth > width ? (float) width / textWidth : 1.0F;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(this.font, label, 0, 0, color, false);
        guiGraphics.pose().popPose();
    }

    /**
     * Clicks outside the panel close it. A click in one of the three rows sends a single toggle.
     * Every click is consumed, including those on the title area, which do nothing.
     */
    private boolean handleRiftConfigClick(double mouseX, double mouseY) {
        int panelX = configPanelX();
        int panelY = this.topPos + CONFIG_COG_Y + CONFIG_COG_SIZE + 4;
        int firstRowY = configFirstRowY(panelY);
        int panelHeight = 74;
        if (mouseX < panelX
                || mouseX >= panelX + CONFIG_PANEL_WIDTH
                || mouseY < panelY
                || mouseY >= panelY + panelHeight) {
            this.sideConfigOpen = false;
            return true;
        }
        if (mouseY >= firstRowY && mouseY < firstRowY + CONFIG_ROW_HEIGHT) {
            // The automation payload always carries both flags. The untouched flag is resent with
            // the menu's current value and only the clicked one is negated.
            PacketDistributor.sendToServer(new SetRiftSiphonAutomationPayload(
                    this.menu.gymgen$getBlockPos(),
                    !this.menu.isAutoFuelInputEnabled(),
                    this.menu.isAutoWasteOutputEnabled()));
            return true;
        }
        if (mouseY >= firstRowY + CONFIG_ROW_HEIGHT && mouseY < firstRowY + CONFIG_ROW_HEIGHT * 2) {
            PacketDistributor.sendToServer(new SetRiftSiphonAutomationPayload(
                    this.menu.gymgen$getBlockPos(),
                    this.menu.isAutoFuelInputEnabled(),
                    !this.menu.isAutoWasteOutputEnabled()));
            return true;
        }
        // The third row toggles the multiblock structure guide through its own payload, not the
        // automation one.
        if (mouseY >= firstRowY + CONFIG_ROW_HEIGHT * 2 && mouseY < firstRowY + CONFIG_ROW_HEIGHT * 3) {
            PacketDistributor.sendToServer(new SetMultiblockGuidePayload(
                    this.menu.gymgen$getBlockPos(),
                    !this.menu.gymgen$isStructureGuideVisible()));
            return true;
        }
        return true;
    }

    /**
     * Absolute-coordinate hit test that must match where renderRiftConfigCog draws the cog.
     */
    private boolean isRiftConfigCogClicked(double mouseX, double mouseY) {
        int x = this.leftPos + this.imageWidth - CONFIG_COG_RIGHT_OFFSET;
        int y = this.topPos + CONFIG_COG_Y;
        return isInside(mouseX, mouseY, x, y, CONFIG_COG_SIZE, CONFIG_COG_SIZE);
    }

    private int configPanelX() {
        // For a 256-wide image this is leftPos + 80, so the 170 px panel ends 6 px before the
        // GUI's right edge.
        return this.leftPos + this.imageWidth - CONFIG_PANEL_WIDTH - 6;
    }

    private int configFirstRowY(int panelY) {
        return panelY + 22;
    }

    /**
     * Hover is tested against absolute screen coordinates via isInside. The dropdown opens 4 px
     * below the button.
     */
    private void renderModeSelector(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = this.leftPos + modeButtonX();
        int y = this.topPos + MODE_BUTTON_Y;
        boolean hovered = isInside(mouseX, mouseY, x, y, MODE_BUTTON_SIZE, MODE_BUTTON_SIZE);
        guiGraphics.pose().pushPose();
        // z 520 puts the mode selector and dropdown above the config panel's z 500.
        guiGraphics.pose().translate(0.0F, 0.0F, 520.0F);
        try {
            drawModeSelectorButton(guiGraphics, x, y, hovered);
            if (this.modeDropdownOpen) {
                renderModeDropdown(guiGraphics, mouseX, mouseY, dropdownX(), y + MODE_BUTTON_SIZE + 4);
            }
        } finally {
            guiGraphics.pose().popPose();
        }
    }

    private void drawModeSelectorButton(GuiGraphics guiGraphics, int x, int y, boolean hovered) {
        // Shows the second sprite frame while hovered or while the dropdown is open.
        guiGraphics.blit(
                MODE_BUTTON_TEXTURE,
                x,
                y,
                0.0F,
                hovered || modeDropdownOpen ? MODE_BUTTON_SIZE : 0.0F,
                MODE_BUTTON_SIZE,
                MODE_BUTTON_SIZE,
                MODE_BUTTON_SIZE,
                MODE_BUTTON_SIZE * 2);
    }

    /**
     * The background height covers values().length rows, while each row is placed by mode.id().
     * The rows line up with the background only while ids run 0 to n-1 in declaration order.
     */
    private void renderModeDropdown(GuiGraphics guiGraphics, int mouseX, int mouseY, int x, int y) {
        int height = RiftSiphonMode.values().length * MODE_DROPDOWN_ENTRY_HEIGHT;
        guiGraphics.fill(x, y, x + MODE_DROPDOWN_WIDTH, y + height, 0xFF262A31);
        for (RiftSiphonMode mode : RiftSiphonMode.values()) {
            int rowY = y + mode.id() * MODE_DROPDOWN_ENTRY_HEIGHT;
            boolean active = this.menu.getMode() == mode;
            boolean hovered = isInside(mouseX, mouseY, x, rowY, MODE_DROPDOWN_WIDTH, MODE_DROPDOWN_ENTRY_HEIGHT);
            // The active mode's shade wins over the hover shade, so hovering the current mode does
            // not change its color.
            guiGraphics.fill(x + 1, rowY + 1, x + MODE_DROPDOWN_WIDTH - 1, rowY + MODE_DROPDOWN_ENTRY_HEIGHT - 1,
                    active ? 0xFF3F6D79 : hovered ? 0xFF59616D : 0xFF3A3F47);
            drawFittedLabel(guiGraphics, Component.translatable(mode.translationKey()), x + 2, rowY + 3, MODE_DROPDOWN_WIDTH - 4);
        }
    }

    /**
     * Centers the label on x + width/2 and shrinks it to fit width minus 4. Drawing at
     * -textWidth/2 after scaling keeps it centered at any scale. For example, dropdown rows allow
     * 92 px of text and pills 38 px.
     */
    private void drawFittedLabel(GuiGraphics guiGraphics, Component label, int x, int y, int width) {
        int textWidth = this.font.width(label);
        float scale = textWidth > width - 4 ? (float) (width - 4) / textWidth : 1.0F;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x + width / 2.0F, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(this.font, label, -textWidth / 2, 0, 0xFFFFFFFF, false);
        guiGraphics.pose().popPose();
    }

    /**
     * The scale is the smaller of 0.80 and width/textWidth. For example, a 150 px label in 104 px
     * draws at about 0.69, while a 100 px label stays at 0.80. Drawn with a shadow.
     */
    private void drawReadout(GuiGraphics guiGraphics, Component label, int x, int y, int width, int color) {
        int textWidth = this.font.width(label);
        if (textWidth <= 0 || width <= 0) {
            return;
        }
        float scale = Math.min(READOUT_MAX_SCALE, (float) width / textWidth);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(this.font, label, 0, 0, color, true);
        guiGraphics.pose().popPose();
    }

    private void renderVentButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = this.leftPos + VENT_X;
        int y = this.topPos + VENT_Y;
        boolean hovered = isInside(mouseX, mouseY, x, y, VENT_WIDTH, VENT_HEIGHT);
        guiGraphics.fill(x, y, x + VENT_WIDTH, y + VENT_HEIGHT, 0xFF262A31);
        // The venting shade overrides the hover shade, so the button stays lit for as long as the
        // menu reports venting.
        guiGraphics.fill(x + 1, y + 1, x + VENT_WIDTH - 1, y + VENT_HEIGHT - 1,
                this.menu.isVenting() ? 0xFF2F6F82 : hovered ? 0xFF59616D : 0xFF3A3F47);
        Component label = Component.translatable("container.gymgen.rift_siphon.vent");
        // The label is centered unscaled with (34 - textWidth) / 2, 2 px below the button top.
        guiGraphics.drawString(this.font, label, x + (VENT_WIDTH - this.font.width(label)) / 2, y + 2, 0xFFFFFFFF, false);
    }

    private void renderSafetyWarning(GuiGraphics guiGraphics) {
        if (!hasMissingSafetyWarning()) {
            return;
        }
        int x = this.leftPos + SAFETY_WARNING_X;
        int y = this.topPos + SAFETY_WARNING_Y;
        // Red only in OVERCLOCKED. The only other mode that reaches this point is STANDARD, which
        // gets yellow.
        ResourceLocation texture = this.menu.getMode() == RiftSiphonMode.OVERCLOCKED
                ? WARNING_RED_TEXTURE
                : WARNING_YELLOW_TEXTURE;
        guiGraphics.blit(
                texture,
                x,
                y,
                0.0F,
                0.0F,
                SAFETY_WARNING_SIZE,
                SAFETY_WARNING_SIZE,
                SAFETY_WARNING_SIZE,
                SAFETY_WARNING_SIZE);
    }

    private boolean isHoveringSafetyWarning(double mouseX, double mouseY) {
        // Hover can only succeed while the icon is actually shown, so the tooltip never appears
        // over an empty spot.
        return hasMissingSafetyWarning()
                && isInside(mouseX, mouseY, this.leftPos + SAFETY_WARNING_X, this.topPos + SAFETY_WARNING_Y, SAFETY_WARNING_SIZE, SAFETY_WARNING_SIZE);
    }

    private boolean hasMissingSafetyWarning() {
        RiftSiphonMode mode = this.menu.getMode();
        // Shown only when the menu reports no safety module and the mode is STANDARD or
        // OVERCLOCKED. Every other mode hides it even without the module.
        return !this.menu.hasSafetyModule() && (mode == RiftSiphonMode.STANDARD || mode == RiftSiphonMode.OVERCLOCKED);
    }

    private void renderFuelFrame(GuiGraphics guiGraphics) {
        int x = this.leftPos + FUEL_TANK_X;
        int y = this.topPos + FUEL_TANK_Y;
        renderTankFrame(guiGraphics, x, y, FUEL_TANK_WIDTH, FUEL_TANK_HEIGHT, FUEL_DEEP);
    }

    private void renderFuelTank(GuiGraphics guiGraphics, int fuelHeight) {
        // Converts the fill rectangle to absolute coordinates and passes the fuel colors.
        // renderWasteTank does the same with the waste set.
        renderPixelTank(
                guiGraphics,
                this.leftPos + FUEL_FILL_X,
                this.topPos + FUEL_FILL_Y,
                FUEL_FILL_WIDTH,
                FUEL_FILL_HEIGHT,
                fuelHeight,
                FUEL_DEEP,
                FUEL_MID,
                FUEL_HIGHLIGHT,
                FUEL_SURFACE,
                FUEL_PALETTE);
    }

    private void renderWasteFrame(GuiGraphics guiGraphics) {
        int x = this.leftPos + WASTE_TANK_X;
        int y = this.topPos + WASTE_TANK_Y;
        renderTankFrame(guiGraphics, x, y, WASTE_TANK_WIDTH, WASTE_TANK_HEIGHT, WASTE_DEEP);
    }

    private void renderWasteTank(GuiGraphics guiGraphics, int wasteHeight) {
        renderPixelTank(
                guiGraphics,
                this.leftPos + WASTE_FILL_X,
                this.topPos + WASTE_FILL_Y,
                WASTE_FILL_WIDTH,
                WASTE_FILL_HEIGHT,
                wasteHeight,
                WASTE_DEEP,
                WASTE_MID,
                WASTE_HIGHLIGHT,
                WASTE_SURFACE,
                WASTE_PALETTE);
    }

    private void renderTankFrame(GuiGraphics guiGraphics, int x, int y, int width, int height, int deepColor) {
        guiGraphics.fill(x, y, x + width, y + height, 0xFF32363D);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFFCAD4DC);
        guiGraphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, deepColor);
    }

    /**
     * Draws a fill that grows up from the bottom of the fill area in square cells. Cell colors are
     * recomputed from noise, position and a time-based frame each call, then a one-pixel surface
     * line is drawn on top.
     */
    private void renderPixelTank(
            GuiGraphics guiGraphics,
            int fillX,
            int fillY,
            int fillWidth,
            int fillMaxHeight,
            int fillHeight,
            int deepColor,
            int midColor,
            int highlightColor,
            int surfaceColor,
            int[] palette
    ) {
        int x1 = fillX;
        // Clamps so a value above the fill area's height never draws past the top. With fillHeight
        // 7 and max 58: bottom = fillY + 58, top = bottom - 7, rows = 4.
        int boundedFillHeight = Math.min(fillMaxHeight, fillHeight);
        int bottom = fillY + fillMaxHeight;
        int top = bottom - boundedFillHeight;
        // The frame number advances every 170 ms of wall-clock time, so the pattern changes about
        // six times a second whatever the frame rate.
        long frame = System.currentTimeMillis() / 170L;
        int columns = (int) Math.ceil(fillWidth / (double) FUEL_CELL_SIZE);
        int rows = (int) Math.ceil(boundedFillHeight / (double) FUEL_CELL_SIZE);

        for (int row = 0; row < rows; row++) {
            int pixelBottom = bottom - row * FUEL_CELL_SIZE;
            // The top row can be cut short. In the example above, row 3 has pixelBottom = bottom -
            // 6 and pixelTop = max(top, bottom - 8) = bottom - 7, so it draws 1 px tall.
            int pixelTop = Math.max(top, pixelBottom - FUEL_CELL_SIZE);
            int drawHeight = pixelBottom - pixelTop;
            if (drawHeight <= 0) {
                continue;
            }

            // Depth runs from 0 at the bottom row to 1 at the top. A single row uses 0 to avoid
            // dividing by zero.
            double depth = rows <= 1 ? 0.0D : (double) row / (rows - 1);
            for (int column = 0; column < columns; column++) {
                int drawX = x1 + column * FUEL_CELL_SIZE;
                // Clips the last column when the fill width is not a multiple of the cell size.
                // With width 8 and cell 2 every column is full.
                int drawWidth = Math.min(FUEL_CELL_SIZE, x1 + fillWidth - drawX);
                if (drawWidth <= 0) {
                    continue;
                }

                // noise can return a negative int; floorMod keeps the palette index within
                // 0..length-1.
                int color = palette[Math.floorMod(noise(column, row, frame), palette.length)];
                // Blends up to 18% toward the deep color, growing toward the top row.
                color = lerpColor(color, deepColor, depth * 0.18D);
                // Every fourth row, offset by the frame, gets an 18% mid tint, so the bands move
                // one row per frame.
                if (((row + frame) & 3L) == 0L) {
                    color = lerpColor(color, midColor, 0.18D);
                }
                // Cells where column - row + frame is a multiple of 8 get a 32% highlight, forming
                // diagonal streaks that shift with the frame.
                if (((column - row + frame) & 7L) == 0L) {
                    color = lerpColor(color, highlightColor, 0.32D);
                }

                guiGraphics.fill(drawX, pixelTop, drawX + drawWidth, pixelTop + drawHeight, color);
            }
        }

        // The surface line is drawn per pixel column, not per cell, and only once the fill is at
        // least one cell tall. Noise parity picks between the plain and darkened surface color.
        if (boundedFillHeight >= FUEL_CELL_SIZE) {
            for (int column = 0; column < fillWidth; column++) {
                int shimmer = noise(column, boundedFillHeight, frame);
                int color = (shimmer & 1) == 0 ? surfaceColor : lerpColor(surfaceColor, midColor, 0.45D);
                guiGraphics.fill(x1 + column, top, x1 + column + 1, top + 1, color);
                // About one column in eight also gets a highlighted second pixel below the
                // surface. The check keeps that pixel inside the fill.
                if ((shimmer & 7) == 0 && top + 1 < bottom) {
                    guiGraphics.fill(x1 + column, top + 1, x1 + column + 1, top + 2, lerpColor(color, highlightColor, 0.35D));
                }
            }
        }
    }

    @Nullable
    private RiftSiphonMode hoveredModeSelector(double mouseX, double mouseY) {
        // A dropdown row under the cursor takes precedence over the button. When nothing is
        // hovered the result is null, which the render path uses to skip the tooltip.
        RiftSiphonMode dropdownMode = this.modeDropdownOpen ? dropdownModeAt(mouseX, mouseY) : null;
        if (dropdownMode != null) {
            return dropdownMode;
        }
        if (isHoveringModeSelector(mouseX, mouseY)) {
            return this.menu.getMode();
        }
        return null;
    }

    private boolean isHoveringModeSelector(double mouseX, double mouseY) {
        // Uses GUI-relative coordinates through isHovering, unlike the absolute isInside tests
        // around it.
        return isHovering(modeButtonX(), MODE_BUTTON_Y, MODE_BUTTON_SIZE, MODE_BUTTON_SIZE, mouseX, mouseY);
    }

    @Nullable
    private RiftSiphonMode dropdownModeAt(double mouseX, double mouseY) {
        // Mirrors renderModeDropdown's geometry: the list starts at topPos + 21 and rows are
        // placed by mode.id(). The first matching row is returned.
        int x = dropdownX();
        int y = this.topPos + MODE_BUTTON_Y + MODE_BUTTON_SIZE + 4;
        for (RiftSiphonMode mode : RiftSiphonMode.values()) {
            int rowY = y + mode.id() * MODE_DROPDOWN_ENTRY_HEIGHT;
            if (isInside(mouseX, mouseY, x, rowY, MODE_DROPDOWN_WIDTH, MODE_DROPDOWN_ENTRY_HEIGHT)) {
                return mode;
            }
        }
        return null;
    }

    private int modeButtonX() {
        // Relative to the GUI origin; callers add leftPos when they need screen coordinates.
        return this.imageWidth - MODE_BUTTON_RIGHT_OFFSET;
    }

    private int dropdownX() {
        // Right-aligns the 100 px dropdown with the mode button's right edge: leftPos + 164 + 12 -
        // 100 = leftPos + 76.
        return this.leftPos + modeButtonX() + MODE_BUTTON_SIZE - MODE_DROPDOWN_WIDTH;
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open bounds: a point at exactly x + width or y + height is outside, so adjacent
        // rows never both match.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static Component pressureStatus(int pressure) {
        // Thresholds: 100 and above is critical, 50 to 99 pressurized, anything lower, including
        // negatives, stable.
        if (pressure >= 100) {
            return Component.translatable("container.gymgen.rift_siphon.pressure.critical");
        }
        if (pressure >= 50) {
            return Component.translatable("container.gymgen.rift_siphon.pressure.pressurized");
        }
        return Component.translatable("container.gymgen.rift_siphon.pressure.stable");
    }

    private Component statusComponent() {
        // Maps the menu's status code to a message key. Codes 0 and any unlisted value show
        // "ready". Codes 6 to 9 include a seconds count.
        return switch (this.menu.getStatusCode()) {
            case 1 -> Component.translatable("container.gymgen.rift_siphon.status.incomplete");
            case 2 -> Component.translatable("container.gymgen.rift_siphon.status.weak_relief");
            case 3 -> Component.translatable("container.gymgen.rift_siphon.status.missing_fuel");
            case 4 -> Component.translatable("container.gymgen.rift_siphon.status.waste_output_missing");
            case 5 -> Component.translatable("container.gymgen.rift_siphon.status.waste_blocked");
            // Code 6 shows a countdown only while shutdown ticks remain; otherwise the plain
            // venting message.
            case 6 -> this.menu.getShutdownTicks() > 0
                    ? Component.translatable("container.gymgen.rift_siphon.status.venting_shutdown", seconds(this.menu.getShutdownTicks()))
                    : Component.translatable("container.gymgen.rift_siphon.status.venting");
            case 7 -> Component.translatable("container.gymgen.rift_siphon.status.safety_shutdown", seconds(this.menu.getShutdownTicks()));
            case 8 -> Component.translatable("container.gymgen.rift_siphon.status.pressure_choke", seconds(this.menu.getShutdownTicks()));
            // The hazard countdown is derived on the client from the mode, dimension and elapsed
            // hazard ticks, not read as a ready-made value.
            case 9 -> Component.translatable("container.gymgen.rift_siphon.status.hazard", seconds(hazardTicksRemaining()));
            default -> Component.translatable("container.gymgen.rift_siphon.status.ready");
        };
    }

    private int hazardTicksRemaining() {
        // The base limit is 100 ticks in OVERCLOCKED and 600 in every other mode, adjusted by the
        // dimension effect. For example, a limit of 600 with 450 elapsed ticks leaves 150 ticks,
        // shown as 8 seconds. The floor at 0 keeps a passed limit from going negative.
        int baseLimit = this.menu.getMode() == RiftSiphonMode.OVERCLOCKED ? 100 : 600;
        RiftSiphonDimensionEffect dimensionEffect = RiftSiphonDimensionEffect.byEssenceType(EssenceType.byId(this.menu.getEssenceTypeId()));
        int limit = dimensionEffect.hazardLimit(baseLimit);
        return Math.max(0, limit - this.menu.getHazardTicks());
    }

    private String manualVentPressureText() {
        RiftSiphonDimensionEffect dimensionEffect = RiftSiphonDimensionEffect.byEssenceType(EssenceType.byId(this.menu.getEssenceTypeId()));
        // The manual vent amount depends on the vent count. Values within 0.05 of a whole number
        // print as integers, for example 12.02 prints "12" and 7.5 prints "7.5". Locale.ROOT keeps
        // the decimal separator a dot in every locale.
        double amount = dimensionEffect.manualVentPressure(this.menu.getVentCount());
        int rounded = (int) Math.round(amount);
        if (Math.abs(amount - rounded) < 0.05D) {
            return Integer.toString(rounded);
        }
        return String.format(Locale.ROOT, "%.1f", amount);
    }

    private static int seconds(int ticks) {
        // Ticks to seconds, rounded up at 20 ticks per second, with a floor of 1. For example, 21
        // ticks gives 2 and 0 ticks gives 1, so a countdown never reads 0.
        return Math.max(1, (ticks + 19) / 20);
    }

    private static int secondsOrZero(int ticks) {
        return Math.max(0, (ticks + 19) / 20);
    }

    private int statusColor() {
        // Codes 0 and 6 without a shutdown are good, 6 with a shutdown and 7 are informational, 9
        // is a warning, and everything else, including unlisted codes, is bad.
        return switch (this.menu.getStatusCode()) {
            case 0 -> READOUT_GOOD;
            case 6 -> this.menu.getShutdownTicks() > 0 ? READOUT_INFO : READOUT_GOOD;
            case 7 -> READOUT_INFO;
            case 9 -> READOUT_WARN;
            default -> READOUT_BAD;
        };
    }

    private static int dimensionHazardColor(RiftSiphonDimensionEffect dimensionEffect) {
        // OVERWORLD is good, UNKNOWN is bad, and every other dimension effect is a warning.
        return switch (dimensionEffect) {
            case OVERWORLD -> READOUT_GOOD;
            case UNKNOWN -> READOUT_BAD;
            default -> READOUT_WARN;
        };
    }

    private static int pressureColor(int pressure, int statusCode) {
        // Status code 9 forces the bad color even at low pressure. Otherwise 100 and above is bad,
        // 50 to 99 warn, 25 to 49 info and below 25 muted.
        if (pressure >= 100 || statusCode == 9) {
            return READOUT_BAD;
        }
        if (pressure >= 50) {
            return READOUT_WARN;
        }
        if (pressure >= 25) {
            return READOUT_INFO;
        }
        return READOUT_MUTED;
    }

    // Hash of cell position and animation frame, used to pick the shifting tank pixel colors.
    private static int noise(long x, long y, long frame) {
        long value = x * 341873128712L;
        value ^= y * 132897987541L;
        value ^= frame * 42317861L;
        // Each coordinate is multiplied by its own constant and XORed together. The shift and
        // multiply rounds then spread high bits into the low bits, which is where the callers read
        // parity and palette indices.
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        value *= -4265267296055464877L;
        value ^= value >>> 33;
        // The cast keeps only the low 32 bits, so the result may be negative.
        return (int) value;
    }

    private static int lerpColor(int from, int to, double delta) {
        // Delta is clamped to 0..1 so out-of-range factors never overshoot either color.
        double clamped = Math.max(0.0D, Math.min(1.0D, delta));
        // Each ARGB channel is interpolated on its own and rounded. For example, a channel going
        // from 0 to 255 at 0.18 gives round(45.9) = 46.
        int a = lerpChannel((from >>> 24) & 255, (to >>> 24) & 255, clamped);
        int r = lerpChannel((from >>> 16) & 255, (to >>> 16) & 255, clamped);
        int g = lerpChannel((from >>> 8) & 255, (to >>> 8) & 255, clamped);
        int b = lerpChannel(from & 255, to & 255, clamped);
        // With a high alpha the shifted value sets the sign bit. A negative int is the normal form
        // of an opaque ARGB color here.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int lerpChannel(int from, int to, double delta) {
        return (int) Math.round(from + (to - from) * delta);
    }
}
