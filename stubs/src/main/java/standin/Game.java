// Stand-in host: the stand-in game, an integrated server with the three vanilla dimensions and one player (plain, no Minecraft code).
package standin;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * A server on the loaded mods: the overworld, the nether and the end on the flat generator, data from data/** on the
 * class path, the commands, a tick loop and one player who acts as the game lets a player act.
 */
public final class Game {
    private static final Logger LOGGER = LoggerFactory.getLogger(Game.class);

    public final ResourceManager resources = PathResourceManager.fromClassPath();
    public final MinecraftServer server;
    public final ServerPlayer player;
    /** The player's client (Dist.CLIENT only, else null): its screens, local player and EMI. */
    public final Client client;
    private final List<MappedRegistry<?>> dataRegistries = new ArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private record Dimension(ResourceKey<Level> key, String biome, DimensionType type) {
    }

    /** The vanilla biome tags (which the real game ships) over the stand-in's biomes. */
    private static final Map<String, String> BIOME_TAGS = Map.of("is_overworld", "plains", "is_nether", "nether_wastes", "is_end", "the_end");

    /** Builds the server (the mods must be loaded), loads the data, registers the commands and logs the player in. */
    public Game(long seed) {
        MappedRegistry<Biome> biomes = dataRegistry(Registries.BIOME);
        MappedRegistry<DimensionType> dimensionTypes = dataRegistry(Registries.DIMENSION_TYPE);
        MappedRegistry<Structure> structures = dataRegistry(Registries.STRUCTURE);
        MappedRegistry<StructureSet> structureSets = dataRegistry(Registries.STRUCTURE_SET);
        RegistryAccess.Frozen access = new RegistryAccess.ImmutableRegistryAccess(dataRegistries);
        server = new MinecraftServer(access, new PrimaryLevelData(new WorldOptions(seed, true), Difficulty.NORMAL),
                new StructureTemplateManager(resources));
        List<Dimension> dimensions = List.of(
                new Dimension(Level.OVERWORLD, "plains", new DimensionType(false, 1.0D, -64, 384, 384)),
                new Dimension(Level.NETHER, "nether_wastes", new DimensionType(true, 8.0D, 0, 256, 128)),
                new Dimension(Level.END, "the_end", new DimensionType(false, 1.0D, 0, 256, 256)));
        for (Dimension dimension : dimensions) {
            Registry.register(biomes, ResourceLocation.withDefaultNamespace(dimension.biome()), new Biome());
            Registry.register(dimensionTypes, dimension.key().location(), dimension.type());
        }
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
        loadTags(biomes); // the structures read the biome tags' sets, which each reload rebinds
        loadRegistry(structures, Structure.DIRECT_CODEC, ops);
        loadRegistry(structureSets, StructureSet.DIRECT_CODEC, ops);
        for (Dimension dimension : dimensions) {
            Holder<Biome> biome = biomes.getHolder(ResourceLocation.withDefaultNamespace(dimension.biome())).orElseThrow();
            RandomState randomState = new RandomState();
            server.addLevel(new ServerLevel(server, dimension.key(), dimension.type(), new FlatGenerator(new BiomeSource(biome)),
                    randomState, new ChunkGeneratorStructureState(randomState, seed, List.copyOf(structureSets.holders().toList()))));
        }
        reload();
        server.getCommands();
        player = new ServerPlayer(server, server.overworld(), UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()), "Dev");
        player.moveTo(0.5D, FlatGenerator.SEA_LEVEL, 0.5D);
        server.getPlayerList().placeNewPlayer(player);
        NetworkRegistry.serverPlayer = () -> player;
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) {
            NetworkRegistry.clientPlayer = target -> null;
        }
        client = FMLEnvironment.dist == Dist.CLIENT ? new Client(player) : null;
    }

    private <T> MappedRegistry<T> dataRegistry(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        dataRegistries.add(registry);
        return registry;
    }

    // data

    /** Reloads the data: tags, loot tables, recipes, advancements, then the AddReloadListenerEvent listeners. */
    public void reload() {
        List<Registry<?>> registries = new ArrayList<>(BuiltInRegistries.REGISTRY.stream().toList());
        registries.addAll(dataRegistries);
        registries.forEach(this::loadTags);
        Map<ResourceKey<LootTable>, LootTable> lootTables = new LinkedHashMap<>();
        readJson("loot_table").forEach((id, json) -> decode(LootTable.DIRECT_CODEC, JsonOps.INSTANCE, json, "loot table " + id)
                .ifPresent(table -> lootTables.put(ResourceKey.create(Registries.LOOT_TABLE, id), table)));
        server.setReloadableRegistries(new ReloadableServerRegistries.Holder(lootTables));
        server.getRecipeManager().apply(readJson("recipe"));
        List<AdvancementHolder> advancements = new ArrayList<>();
        readJson("advancement").forEach((id, json) -> {
            try {
                JsonObject object = json.getAsJsonObject();
                Map<String, Criterion> criteria = new LinkedHashMap<>();
                // Only each criterion's name and trigger id and the parent are kept, unlike the
                // game, which also decodes the conditions, rewards, display and requirements; any
                // malformed part skips the whole advancement.
                object.getAsJsonObject("criteria").entrySet().forEach(criterion -> criteria.put(criterion.getKey(),
                        new Criterion(ResourceLocation.parse(criterion.getValue().getAsJsonObject().get("trigger").getAsString()))));
                advancements.add(new AdvancementHolder(id, new Advancement(
                        Optional.ofNullable(object.get("parent")).map(parent -> ResourceLocation.parse(parent.getAsString())), criteria)));
            } catch (RuntimeException e) {
                LOGGER.error("Skipping advancement {}: {}", id, e.toString());
            }
        });
        server.getAdvancements().replace(advancements);
        // Unlike the game, each listener reloads at once on the calling thread from the class path
        // resources, with no preparation barrier or background executor.
        for (PreparableReloadListener listener : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners()) {
            listener.reload(resources);
        }
    }

    /** The JSON files of data/&lt;ns&gt;/&lt;directory&gt;/, by id without directory and extension; unreadable ones are skipped. */
    private Map<ResourceLocation, JsonElement> readJson(String directory) {
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        resources.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                files.put(id, JsonParser.parseReader(reader));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Skipping data file {}: {}", file, e.toString());
            }
        });
        return files;
    }

    private static <T> Optional<T> decode(Codec<T> codec, DynamicOps<JsonElement> ops,
            JsonElement json, String what) {
        DataResult<T> result = codec.parse(ops, json);
        result.error().ifPresent(error -> LOGGER.error("Skipping {}: {}", what, error.message()));
        return result.result();
    }

    /** Registers the entries of a data-driven registry from data/&lt;ns&gt;/&lt;registry path&gt;/. */
    private <T> void loadRegistry(MappedRegistry<T> registry, Codec<T> codec, RegistryOps<JsonElement> ops) {
        String directory = registry.key().location().getPath();
        readJson(directory).forEach((id, json) -> decode(codec, ops, json, directory + " " + id)
                .ifPresent(value -> Registry.register(registry, id, value)));
    }

    /** Binds the tags of data/&lt;ns&gt;/tags/&lt;registry path&gt;/; a tag missing a required entry is left out. */
    private <T> void loadTags(Registry<T> registry) {
        Map<ResourceLocation, JsonElement> files = readJson("tags/" + registry.key().location().getPath());
        if (registry.key().equals(Registries.BIOME)) {
            BIOME_TAGS.forEach((tag, biome) -> files.putIfAbsent(ResourceLocation.withDefaultNamespace(tag),
                    JsonParser.parseString("{\"values\": [\"minecraft:" + biome + "\"]}")));
        }
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        for (ResourceLocation id : files.keySet()) {
            resolveTag(registry, id, files, tags, new HashSet<>());
        }
        registry.bindTags(tags);
    }

    private <T> List<Holder<T>> resolveTag(Registry<T> registry, ResourceLocation id, Map<ResourceLocation, JsonElement> files,
            Map<TagKey<T>, List<Holder<T>>> tags, Set<ResourceLocation> visiting) {
        TagKey<T> key = TagKey.create(registry.key(), id);
        if (tags.containsKey(key)) {
            return tags.get(key);
        }
        if (!files.containsKey(id) || !visiting.add(id)) {
            return null;
        }
        List<Holder<T>> holders = new ArrayList<>();
        for (JsonElement value : files.get(id).getAsJsonObject().getAsJsonArray("values")) {
            JsonObject entry = value.isJsonObject() ? value.getAsJsonObject() : null;
            String ref = entry != null ? entry.get("id").getAsString() : value.getAsString();
            List<Holder<T>> found = ref.startsWith("#")
                    ? resolveTag(registry, ResourceLocation.parse(ref.substring(1)), files, tags, visiting)
                    : registry.getHolder(ResourceLocation.parse(ref)).<List<Holder<T>>>map(List::of).orElse(null);
            if (found != null) {
                found.stream().filter(h -> !holders.contains(h)).forEach(holders::add);
            } else if (entry == null || !entry.has("required") || entry.get("required").getAsBoolean()) {
                LOGGER.error("Skipping tag {} of {}: missing {}", id, registry.key().location(), ref);
                return null;
            }
        }
        tags.put(key, holders);
        return holders;
    }

    // ticking and commands

    /** Runs the queued tasks, then one server tick (server, level, block-entity, entity and player ticks), then the client's. */
    public void tick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        server.tickServer(() -> true);
        if (client != null) {
            client.tick();
        }
    }

    /** Queues a task to run on the tick thread at the start of the next tick. */
    public void submit(Runnable task) {
        tasks.add(task);
    }

    /** The player as a command source (permission level 4, as the host of an integrated server with cheats). */
    public CommandSourceStack playerSource() {
        return new CommandSourceStack(player::sendSystemMessage, player.position(), player.serverLevel(), 4, server, player);
    }

    /** Runs a chat command line (with or without the leading '/') as the player. */
    public void runCommand(String line) {
        server.getCommands().performPrefixedCommand(playerSource(), line);
    }

    /** Logs the player out. */
    public void stop() {
        server.getPlayerList().remove(player);
        if (client != null) {
            client.leave();
        }
    }

    // player actions

    /** Right-click with the item in hand, in the air. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())
                || post(new PlayerInteractEvent.RightClickItem(player)).isCanceled()) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> result = stack.getItem().use(player.level(), player, hand);
        ItemStack after = result.getObject();
        // Unlike the game, a creative player's count and damage are not restored after the use, so
        // creative item use can use up the stack.
        if (after != stack || after.isEmpty()) {
            player.setItemInHand(hand, after.isEmpty() ? ItemStack.EMPTY : after);
        }
        return result.getResult();
    }

    /** Lets go of the use button while an item is being used (a bow's shot, a charge's cancel). */
    public void releaseUse() {
        player.releaseUsingItem();
    }

    /** Right-click on a block face: the block's use (unless sneaking with an item), then the item's use on it (placing blocks). */
    public InteractionResult useItemOn(BlockPos pos, Direction face, InteractionHand hand) {
        ServerLevel level = player.serverLevel();
        PlayerInteractEvent.RightClickBlock event = post(new PlayerInteractEvent.RightClickBlock(player, pos));
        if (event.isCanceled()) {
            // A cancelled RightClickBlock always answers FAIL here, where NeoForge answers the
            // event's cancellation result.
            return InteractionResult.FAIL;
        }
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = level.getBlockState(pos);
        boolean bypass = player.isSecondaryUseActive() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty())
                && !(player.getMainHandItem().doesSneakBypassUse(level, pos, player) && player.getOffhandItem().doesSneakBypassUse(level, pos, player));
        if (event.getUseBlock() == TriState.TRUE || event.getUseBlock() == TriState.DEFAULT && !bypass) {
            ItemInteractionResult onBlock = state.useItemOn(stack, level, player, hand, hit);
            if (consumes(onBlock.result())) {
                return onBlock.result();
            }
            if (onBlock == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult withoutItem = state.useWithoutItem(level, player, hit);
                if (consumes(withoutItem)) {
                    return withoutItem;
                }
            }
        }
        if (stack.isEmpty() || event.getUseItem() == TriState.FALSE || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResult.PASS;
        }
        // Only the clicked block and the block in front of the face are watched. A change
        // elsewhere, such as a door's upper half, is neither seen nor undone on a cancelled place
        // event. The game instead restores every block snapshot captured during the use.
        BlockPos[] spots = {pos, pos.relative(face)};
        BlockState[] before = {level.getBlockState(spots[0]), level.getBlockState(spots[1])};
        ItemStack stackBefore = stack.copy();
        InteractionResult result = stack.getItem().useOn(new UseOnContext(player, hand, hit));
        boolean changed = level.getBlockState(spots[0]) != before[0] || level.getBlockState(spots[1]) != before[1];
        if (changed && post(new BlockEvent.EntityPlaceEvent(player)).isCanceled()) {
            for (int i = 0; i < spots.length; i++) {
                level.setBlock(spots[i], before[i], Block.UPDATE_ALL);
            }
            player.setItemInHand(hand, stackBefore);
            return InteractionResult.FAIL;
        }
        return result;
    }

    /** Places the held block item on top of the block below pos. */
    public InteractionResult placeBlock(BlockPos pos) {
        return useItemOn(pos.below(), Direction.UP, InteractionHand.MAIN_HAND);
    }

    /** Starts a left-click on a block; false when a listener cancelled it. */
    public boolean leftClickBlock(BlockPos pos) {
        // Only the event is posted: unlike the game, no mining progress starts, and a block is
        // broken only through breakBlock.
        return !post(new PlayerInteractEvent.LeftClickBlock(player, pos, PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled();
    }

    /** Breaks a block as the player: BreakEvent, the block's playerWillDestroy, removal (onRemove), and the drops unless creative. */
    public boolean breakBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        // The block breaks at once, with no mining time and no wear on the held tool, unlike the
        // game.
        if (state.isAir() || post(new BlockEvent.BreakEvent(player)).isCanceled()) {
            return false;
        }
        state = state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!level.removeBlock(pos, false)) {
            return false;
        }
        if (!player.isCreative()) {
            // Drops are made without the player's tool or the block entity. Unlike the game's
            // playerDestroy path, a required harvest tool and tool enchantments such as silk touch
            // play no part.
            Block.dropResources(state, level, pos);
        }
        return true;
    }

    /** Right-click on an entity: EntityInteractSpecific, then EntityInteract; a cancelled one answers its result. */
    public InteractionResult interactEntity(Entity target) {
        PlayerInteractEvent.EntityInteractSpecific specific = post(new PlayerInteractEvent.EntityInteractSpecific(player, target));
        if (specific.isCanceled()) {
            return specific.getCancellationResult();
        }
        PlayerInteractEvent.EntityInteract interact = post(new PlayerInteractEvent.EntityInteract(player, target));
        // Unlike the game, neither the entity's own interaction nor the held item's interaction
        // with it runs; an uncancelled click always answers PASS.
        return interact.isCanceled() ? interact.getCancellationResult() : InteractionResult.PASS;
    }

    /** Left-click on an entity. */
    public void attackEntity(Entity target) {
        player.attack(target);
    }

    /** Moves the player to the same coordinates in another dimension; false when a listener stopped it. */
    public boolean changeDimension(ResourceKey<Level> dimension) {
        return player.teleportTo(server.getLevel(dimension), player.getX(), player.getY(), player.getZ(), Set.of(),
                player.getYRot(), player.getXRot());
    }

    /** Clicks a slot of the open menu. */
    public void clickSlot(int slot, int button, ClickType type) {
        player.containerMenu.clicked(slot, button, type, player);
    }

    private static boolean consumes(InteractionResult result) {
        return result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME;
    }

    private static <T extends Event> T post(T event) {
        return NeoForge.EVENT_BUS.post(event);
    }
}
