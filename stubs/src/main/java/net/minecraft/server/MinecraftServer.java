// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the server holding the levels, players, registries and data (plain, written from the mod's calls).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final RegistryAccess.Frozen registryAccess;
    private final WorldData worldData;
    private final StructureTemplateManager structureManager;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder(Map.of());
    @Nullable
    private Commands commands;
    private int tickCount;

    public MinecraftServer(RegistryAccess.Frozen registryAccess, WorldData worldData, StructureTemplateManager structureManager) {
        this.registryAccess = registryAccess;
        this.worldData = worldData;
        this.structureManager = structureManager;
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** Built on first use, which posts RegisterCommandsEvent. */
    public Commands getCommands() {
        if (commands == null) {
            commands = new Commands();
        }
        return commands;
    }

    /** The server console as a command source: in the overworld at 0,0,0 with permission 4, feedback to the log. */
    public CommandSourceStack createCommandSourceStack() {
        // The game places its console source at the overworld's shared spawn point, but this stub
        // puts it at the origin.
        return new CommandSourceStack(this, Vec3.ZERO, overworld(), 4, this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info("[Server] {}", message.getString());
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public void setReloadableRegistries(ReloadableServerRegistries.Holder reloadableRegistries) {
        this.reloadableRegistries = reloadableRegistries;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    /** One server tick: ServerTickEvent.Pre, the tick count, every level's tick, ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // Each tick the game's server also runs its functions, connections and player list and
        // autosaves, while this stub only posts the two events and ticks its levels.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        ++tickCount;
        for (ServerLevel level : levels.values()) {
            level.tick(hasTimeLeft);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public int getTickCount() {
        return tickCount;
    }
}
