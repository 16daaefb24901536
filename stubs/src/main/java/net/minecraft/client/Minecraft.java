// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client singleton holding the player, level, open screen, options and font (plain, written from the mod's calls).
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.MusicManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /** Scaled GUI size that screens are laid out in. */
    private static final int GUI_WIDTH = 640;
    private static final int GUI_HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    private final MusicManager musicManager = new MusicManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Shows a screen (the old one is told it was removed); with no screen and no level the title screen shows. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null && this.screen != screen) {
            this.screen.removed();
        }
        if (screen == null && level == null) {
            screen = new TitleScreen();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    /** One client tick: ClientTickEvent.Pre, the screen, the level and its entities, ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        if (level != null) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
