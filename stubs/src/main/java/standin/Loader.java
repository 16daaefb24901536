// Stand-in host: the mod loader, doing NeoForge's part for the mods on the class path (plain, no NeoForge code).
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Loads every mod whose META-INF/neoforge.mods.toml is on the class path, once per JVM: builds its @Mod class with
 * a mod bus, registers its @EventBusSubscriber classes for the running side and posts the loading events in order.
 */
public final class Loader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** Where the mod classes are looked for, below the class path entry holding the mods.toml. */
    private static final String SCAN_ROOT = "com/obdavik";
    /** Client registration events (G's stand-ins), posted on the client side when they exist as mod-bus events. */
    private static final List<String> CLIENT_EVENTS = List.of(
            "net.neoforged.neoforge.client.event.RegisterMenuScreensEvent",
            "net.neoforged.neoforge.client.event.EntityRenderersEvent$RegisterRenderers");
    /** Optional mods that count as loaded when their stand-in (known by one class of it) is on the class path. */
    private static final Map<String, String> STANDIN_MODS = Map.of("cobblemon", "com.cobblemon.mod.common.Cobblemon",
            "rctmod", "com.gitlab.srcmc.rctmod.ModCommon", "accessories", "io.wispforest.accessories.api.AccessoriesCapability");
    private static Loader instance;

    public final Dist dist;
    /** Mod id to its mod bus, in load order. */
    public final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    /** Mod id to its constructed @Mod instance. */
    public final Map<String, Object> mods = new LinkedHashMap<>();
    /** The @EventBusSubscriber classes registered for this side. */
    public final List<Class<?>> subscribers = new ArrayList<>();
    /** The contents of each creative tab, in accept order, as last built. */
    public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabContents = new LinkedHashMap<>();
    /** The client registration events posted, by class name, so the client side can read what was registered. */
    public final Map<String, Event> clientEvents = new LinkedHashMap<>();
    /** The @EmiEntrypoint plugins, built on the client side; EMI's stand-in (the game's client) runs them when it joins. */
    public static final List<EmiPlugin> EMI_PLUGINS = new ArrayList<>();

    private Loader(Dist dist) {
        this.dist = dist;
    }

    /** The loaded mods; loads them on the first call (later calls must ask for the same side). */
    public static synchronized Loader load(Dist dist, Path gameDir) {
        if (instance == null) {
            Loader loader = new Loader(dist);
            loader.run(gameDir);
            instance = loader;
        } else if (instance.dist != dist) {
            throw new IllegalStateException("Mods already loaded for " + instance.dist);
        }
        return instance;
    }

    private void run(Path gameDir) {
        FMLEnvironment.dist = dist;
        FMLPaths.loadAbsolutePaths(gameDir);
        ClassLoader classLoader = Loader.class.getClassLoader();
        Set<String> loaded = ModList.get().getLoadedModIds();
        loaded.clear();
        loaded.addAll(List.of("minecraft", "neoforge"));
        List<Class<?>> classes = new ArrayList<>();
        try {
            for (URL url : Collections.list(classLoader.getResources(MODS_TOML))) {
                List<Map<String, String>> sections = readToml(url);
                for (Map<String, String> section : sections) {
                    String header = section.get("");
                    if (header.equals("[[mods]]")) {
                        modBuses.put(section.get("modId"), BusBuilder.builder().markerType(IModBusEvent.class).build());
                    } else if (header.startsWith("[[dependencies.") && "required".equals(section.get("type"))) {
                        loaded.add(section.get("modId"));
                    } else if (header.startsWith("[[dependencies.") && STANDIN_MODS.containsKey(section.get("modId"))) {
                        loadStandinMod(section.get("modId"), loaded, classLoader);
                    }
                }
                classes.addAll(scan(url, classLoader));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loaded.addAll(modBuses.keySet());
        modBuses.forEach((modId, bus) -> construct(modId, bus, classes));
        modBuses.forEach((modId, bus) -> classes.forEach(c -> subscribe(modId, bus, c)));

        for (Map.Entry<ResourceKey<Registry<?>>, Registry<?>> registry : List.copyOf(BuiltInRegistries.REGISTRY.entrySet())) {
            postModBus(new RegisterEvent(registry.getKey(), registry.getValue()));
        }
        postModBus(new RegisterCapabilitiesEvent());
        postModBus(new RegisterPayloadHandlersEvent());
        postModBus(new RegisterTicketControllersEvent());
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        postModBus(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        setup(new FMLCommonSetupEvent());
        buildCreativeTabs();
        if (dist == Dist.CLIENT) {
            setup(new FMLClientSetupEvent());
            for (String name : CLIENT_EVENTS) {
                postClientEvent(name, classLoader);
            }
            for (Class<?> type : classes) {
                try {
                    if (type.isAnnotationPresent(EmiEntrypoint.class)) {
                        EMI_PLUGINS.add((EmiPlugin) type.getDeclaredConstructor().newInstance());
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not build EMI plugin " + type.getName(), e);
                }
            }
        }
    }

    /** Posts a setup event, then runs the work it queued, in order. */
    private void setup(ParallelDispatchEvent event) {
        postModBus(event);
        event.runEnqueuedWork();
    }

    /** Posts BuildCreativeModeTabContentsEvent for every tab and keeps each tab's contents. */
    public Map<ResourceKey<CreativeModeTab>, List<ItemStack>> buildCreativeTabs() {
        tabContents.clear();
        for (ResourceKey<CreativeModeTab> tab : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet().stream().map(Map.Entry::getKey).toList()) {
            List<ItemStack> entries = new ArrayList<>();
            postModBus(new BuildCreativeModeTabContentsEvent(tab, entries));
            tabContents.put(tab, List.copyOf(entries));
        }
        return tabContents;
    }

    public <T extends Event & IModBusEvent> T postModBus(T event) {
        modBuses.values().forEach(bus -> bus.post(event));
        return event;
    }

    private void postClientEvent(String name, ClassLoader classLoader) {
        try {
            Class<?> type = Class.forName(name, true, classLoader);
            if (Event.class.isAssignableFrom(type) && IModBusEvent.class.isAssignableFrom(type)) {
                Event event = (Event) type.getDeclaredConstructor().newInstance();
                modBuses.values().forEach(bus -> bus.post(event));
                clientEvents.put(name, event);
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // that client event has no usable stand-in yet
        }
    }

    private void construct(String modId, IEventBus bus, List<Class<?>> classes) {
        Class<?> modClass = classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod class for " + modId));
        try {
            Constructor<?> constructor = modClass.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            Object[] args = Arrays.stream(constructor.getParameterTypes())
                    .map(t -> t == IEventBus.class ? bus : t == Dist.class ? dist : null).toArray();
            mods.put(modId, constructor.newInstance(args));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + modId, e);
        }
    }

    private void subscribe(String modId, IEventBus modBus, Class<?> type) {
        EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
        if (subscriber == null || !List.of(subscriber.value()).contains(dist)
                || !(subscriber.modid().isEmpty() ? modBuses.size() == 1 : subscriber.modid().equals(modId))) {
            return;
        }
        (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        subscribers.add(type);
    }

    /** An optional mod whose stand-in is on the class path: counted as loaded, its main class initialized (as its loader would). */
    private static void loadStandinMod(String modId, Set<String> loaded, ClassLoader classLoader) {
        try {
            Class.forName(STANDIN_MODS.get(modId), true, classLoader);
            loaded.add(modId);
        } catch (ClassNotFoundException absent) {
            // not on the class path: the mod stays absent
        }
    }

    /** The sections of a mods.toml: each a map of its keys, with the section header under "". */
    private static List<Map<String, String>> readToml(URL url) throws IOException {
        List<Map<String, String>> sections = new ArrayList<>();
        Map<String, String> current = new LinkedHashMap<>(Map.of("", ""));
        sections.add(current);
        String text;
        try (InputStream stream = url.openStream()) {
            text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String raw : text.split("\n")) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                current = new LinkedHashMap<>(Map.of("", line));
                sections.add(current);
            } else if (line.contains("=") && !line.startsWith("#")) {
                int eq = line.indexOf('=');
                current.put(line.substring(0, eq).strip(), line.substring(eq + 1).strip().replaceAll("^\"|\"$", ""));
            }
        }
        return sections;
    }

    /** The classes below SCAN_ROOT in the class path entry holding the mods.toml (or, when it holds none, in every class path folder). */
    private static List<Class<?>> scan(URL toml, ClassLoader classLoader) throws IOException {
        List<Path> roots = new ArrayList<>();
        try {
            URI uri = toml.toURI();
            if ("jar".equals(uri.getScheme())) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                    // already open
                }
            }
            roots.add(Path.of(uri).getParent().getParent());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        if (!Files.isDirectory(roots.get(0).resolve(SCAN_ROOT))) {
            roots.clear();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                roots.add(Path.of(entry));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (Path root : roots) {
            Path dir = root.resolve(SCAN_ROOT);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                    try {
                        classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, classLoader));
                    } catch (ClassNotFoundException | LinkageError ignored) {
                        // a class whose dependencies are missing here (e.g. client code without its stand-ins)
                    }
                }
            }
        }
        return classes;
    }
}
