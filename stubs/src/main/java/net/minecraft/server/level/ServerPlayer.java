// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: the server's player, keeping what is sent to it (plain, written from the mod's calls).
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final PlayerAdvancements advancements;
    private int containerCounter;
    /** Writes the extra data of the last opened menu; the client side reads it to build its copy of the menu. */
    @Nullable
    public Consumer<RegistryFriendlyByteBuf> menuExtraData;
    /** Set by the game on the client side: builds the client's copy of an opened menu and shows its screen. */
    @Nullable
    public BiConsumer<AbstractContainerMenu, Component> menuOpened;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl();
        this.advancements = new PlayerAdvancements();
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) this.level();
    }

    @Override
    public MinecraftServer getServer() {
        return this.server;
    }

    public PlayerAdvancements getAdvancements() {
        return this.advancements;
    }

    @Override
    public void tick() {
        super.tick();
        this.containerMenu.broadcastChanges();
        if (this.containerMenu != this.inventoryMenu && !this.containerMenu.stillValid(this)) {
            this.closeContainer();
        }
    }

    // menus

    public OptionalInt openMenu(@Nullable MenuProvider provider, BlockPos pos) {
        return this.openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (this.containerMenu != this.inventoryMenu) {
            this.closeContainer();
        }
        this.containerCounter = this.containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(this.containerCounter, this.getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        this.menuExtraData = extraDataWriter;
        this.containerMenu = menu;
        if (this.menuOpened != null) {
            this.menuOpened.accept(menu, provider.getDisplayName());
        }
        return OptionalInt.of(this.containerCounter);
    }

    public void closeContainer() {
        this.containerMenu.removed(this);
        this.containerMenu = this.inventoryMenu;
        this.menuExtraData = null;
    }

    // teleporting, across dimensions through EntityTravelToDimensionEvent

    /** A player moves itself into the other level rather than being copied. */
    @Override
    protected boolean changeLevel(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.setLevel(level);
        this.moveTo(x, y, z, yRot, xRot);
        level.addDuringTeleport(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        return true;
    }
}
