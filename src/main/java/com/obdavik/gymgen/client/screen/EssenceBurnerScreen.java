/*
 * Draws the burner's container screen. renderBg blits the background, draws an energy bar frame
 * and fill scaled from menu values, and shows the burn progress bar only while the menu reports
 * burning. render adds the help and side-config overlays plus energy, burn and help tooltips, all
 * suppressed while an overlay is open. mouseClicked routes left clicks, in order, to the help
 * toggle, the cog toggle, closing help and side-config handling, and otherwise defers to the
 * default slot handling. The two overlay flags are shared by render and mouseClicked, and the
 * toggles never leave both true.
 */
package com.obdavik.gymgen.client.screen;

import com.obdavik.gymgen.machine.EssenceType;
import com.obdavik.gymgen.menu.ConfigurableMachineMenu;
import com.obdavik.gymgen.menu.EssenceBurnerMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class EssenceBurnerScreen extends AbstractContainerScreen<EssenceBurnerMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "gymgen",
        "textures/gui/essence_burner.png"
    );
    /**
     * Overlays are placed against this width, while imageWidth is 26 pixels wider.
     */
    private static final int BASE_GUI_WIDTH = 176;
    private static final int IMAGE_WIDTH = 202;
    /**
     * The real size of the texture sheet, passed to blit so UVs map onto a 298x256 sheet.
     */
    private static final int TEXTURE_WIDTH = 298;
    private static final int TEXTURE_HEIGHT = 256;
    private static final int PROGRESS_X = 94;
    private static final int PROGRESS_Y = 39;
    private static final int PROGRESS_WIDTH = 24;
    private static final int PROGRESS_HEIGHT = 8;
    private static final int ENERGY_X = 156;
    private static final int ENERGY_Y = 24;
    private static final int ENERGY_WIDTH = 12;
    private static final int ENERGY_HEIGHT = 62;
    /**
     * The fill sits 2 pixels inside the 12x62 frame, giving 8x58.
     */
    private static final int ENERGY_FILL_X = ENERGY_X + 2;
    private static final int ENERGY_FILL_Y = ENERGY_Y + 2;
    private static final int ENERGY_FILL_WIDTH = 8;
    private static final int ENERGY_FILL_HEIGHT = 58;

    /**
     * Which overlay is open. Each toggle in mouseClicked clears the other flag.
     */
    private boolean sideConfigOpen;
    private boolean helpOpen;

    public EssenceBurnerScreen(EssenceBurnerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = IMAGE_WIDTH;
        this.imageHeight = 176;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 80;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.blit(TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        MachineEnergyBar.renderFrame(guiGraphics, this.leftPos + ENERGY_X, this.topPos + ENERGY_Y, ENERGY_WIDTH, ENERGY_HEIGHT);
        // Unlike the energy fill, the bar here depends on the burning flag rather than on a
        // positive scaled value.
        if (this.menu.isBurning()) {
            int progress = this.menu.getScaledBurnProgress(PROGRESS_WIDTH);
            MachineProgressBar.renderFill(guiGraphics, this.leftPos + PROGRESS_X, this.topPos + PROGRESS_Y, PROGRESS_WIDTH, PROGRESS_HEIGHT, progress);
        }
        int energy = this.menu.getScaledEnergy(ENERGY_FILL_HEIGHT);
        if (energy > 0) {
            MachineEnergyBar.renderFill(guiGraphics, this.leftPos + ENERGY_FILL_X, this.topPos + ENERGY_FILL_Y, ENERGY_FILL_WIDTH, ENERGY_FILL_HEIGHT, energy);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // The vanilla slot tooltip is hidden while an overlay covers the slots.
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
                "container.gymgen.essence_burner.help.title",
                "container.gymgen.essence_burner.help.fuel",
                "container.gymgen.essence_burner.help.output",
                "container.gymgen.essence_burner.help.config"
            );
        }
        if (!this.sideConfigOpen && !this.helpOpen && isHovering(ENERGY_X, ENERGY_Y, ENERGY_WIDTH, ENERGY_HEIGHT, mouseX, mouseY)) {
            MachineTooltipOverlay.renderTooltip(
                guiGraphics,
                this.font,
                Component.translatable(
                    "container.gymgen.essence_burner.energy",
                    this.menu.getStoredEnergy(),
                    this.menu.getEnergyCapacity()
                ),
                mouseX,
                mouseY
            );
        }
        // The burn tooltip appears only while burning. A type id that does not resolve shows the
        // synthesizer's empty-essence text instead of a type name.
        if (!this.sideConfigOpen && !this.helpOpen && this.menu.isBurning() && isHovering(PROGRESS_X, PROGRESS_Y, PROGRESS_WIDTH, PROGRESS_HEIGHT, mouseX, mouseY)) {
            EssenceType activeType = EssenceType.byId(this.menu.getActiveEssenceTypeId());
            MachineTooltipOverlay.renderTooltip(
                guiGraphics,
                this.font,
                Component.translatable(
                    "container.gymgen.essence_burner.burn",
                    activeType == null ? Component.translatable("container.gymgen.dimensional_synthesizer.essence.empty") : activeType.displayName(),
                    this.menu.getEnergyPerTick()
                ),
                mouseX,
                mouseY
            );
        }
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
     * Help and cog are tested before "any left click closes help", so the help button toggles the
     * panel. While help is open, every other left click only closes it.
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
}
