// Stand-in host: the client side of the integrated game (Dist.CLIENT): the local player in a client level, menu screens, EMI's reload (plain, no Minecraft code).
package standin;

import org.jetbrains.annotations.Nullable;

import dev.emi.emi.api.EmiRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The client of the game's player. The local player follows the server player (the game's player acts on the server
 * side): position, sneaking, inventory and cooldowns are copied to it every tick, as the server's packets would.
 */
public final class Client {
    public final Minecraft minecraft = Minecraft.getInstance();
    /** What the EMI plugins registered when the client joined. */
    public final EmiRegistry emi;
    public ClientLevel level;
    public LocalPlayer player;
    private final ServerPlayer server;
    @Nullable
    private AbstractContainerMenu serverMenu;
    @Nullable
    private Screen menuScreen;

    Client(ServerPlayer server) {
        this.server = server;
        join();
        server.menuOpened = this::openMenu;
        NetworkRegistry.clientPlayer = target -> target == server ? player : null;
        emi = new EmiRegistry(level.getRecipeManager());
        Loader.EMI_PLUGINS.forEach(plugin -> plugin.register(emi));
    }

    /** Enters the server player's dimension with a new client level and local player. */
    private void join() {
        Level from = server.level();
        level = new ClientLevel(from.dimension(), from.dimensionType(), from.registryAccess(), from.getRecipeManager());
        player = new LocalPlayer(level, server.getUUID(), server.getScoreboardName());
        follow();
        level.addFreshEntity(player);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.setScreen(null);
    }

    private void follow() {
        player.moveTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        player.setShiftKeyDown(server.isShiftKeyDown());
        Inventory from = server.getInventory();
        Inventory to = player.getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) {
            to.setItem(slot, from.getItem(slot).copy());
        }
        to.selected = from.selected;
        player.getCooldowns().copyFrom(server.getCooldowns());
    }

    /** The server opened a menu: builds the client's copy from its type and extra data, keeps it synced, shows its screen. */
    private void openMenu(AbstractContainerMenu menu, Component title) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(level.registryAccess());
        server.menuExtraData.accept(buf);
        AbstractContainerMenu copy = menu.getType().create(menu.containerId, player.getInventory(), buf);
        menu.setSynchronizer(new ContainerSynchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu source, int slot, ItemStack stack) {
                copy.getSlot(slot).set(stack);
            }

            @Override
            public void sendDataChange(AbstractContainerMenu source, int id, int value) {
                copy.setData(id, value);
            }
        });
        serverMenu = menu;
        player.containerMenu = copy;
        menuScreen = MenuScreens.create(copy, player.getInventory(), title);
        minecraft.setScreen(menuScreen);
    }

    /** One client tick after the server's: follows the server player, closes the menu on the side where the other closed it, ticks Minecraft. */
    void tick() {
        if (server.level().dimension() != level.dimension()) {
            join();
        }
        follow();
        if (serverMenu != null && (server.containerMenu != serverMenu || minecraft.screen != menuScreen)) {
            if (server.containerMenu == serverMenu) {
                server.closeContainer();
            } else if (minecraft.screen == menuScreen) {
                minecraft.setScreen(null);
            }
            serverMenu = null;
            menuScreen = null;
            player.containerMenu = player.inventoryMenu;
        }
        minecraft.tick();
    }

    /** Leaves the world: no level or player, the title screen shows. */
    void leave() {
        minecraft.level = null;
        minecraft.player = null;
        minecraft.setScreen(null);
    }

    /** Renders the open screen into a recording GuiGraphics. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        minecraft.screen.render(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }
}
