// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: a registry backed by maps, id <-> value both ways, with tags (plain, written from the mod's calls).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private ResourceLocation defaultId;
    private String[] bootstrapClasses = new String[0];
    private boolean bootstrapped;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Makes lookups of missing ids answer the entry with this id (as the block/item/entity registries do). */
    public MappedRegistry<T> defaulted(String defaultId) {
        this.defaultId = ResourceLocation.parse(defaultId);
        return this;
    }

    /** Classes whose static initialisers register this registry's vanilla constants; loaded on first lookup. */
    public MappedRegistry<T> bootstrapFrom(String... classNames) {
        this.bootstrapClasses = classNames;
        return this;
    }

    private void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        for (String name : bootstrapClasses) {
            try {
                Class.forName(name, true, MappedRegistry.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // the stand-in for that class is missing: nothing to register
            }
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byKey.containsKey(entryKey)) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byKey.put(entryKey, holder);
        byLocation.put(entryKey.location(), holder);
        byValue.put(value, holder);
        byId.add(holder);
        return holder;
    }

    private Holder.Reference<T> find(ResourceLocation id) {
        bootstrap();
        return byLocation.get(id);
    }

    private T orDefault(Holder.Reference<T> holder) {
        if (holder != null) {
            return holder.value();
        }
        Holder.Reference<T> fallback = defaultId == null ? null : byLocation.get(defaultId);
        return fallback == null ? null : fallback.value();
    }

    @Override
    public ResourceLocation getKey(T value) {
        bootstrap();
        Holder.Reference<T> holder = byValue.get(value);
        // An unregistered value maps to the default id only once an entry with that id is
        // registered, whereas Minecraft's defaulted registry returns its default id whether or not
        // it is registered.
        return holder != null ? holder.key().location() : defaultId != null && byLocation.containsKey(defaultId) ? defaultId : null;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        bootstrap();
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public T get(ResourceLocation id) {
        return orDefault(id == null ? null : find(id));
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        bootstrap();
        Map<ResourceKey<T>, T> map = new LinkedHashMap<>();
        byKey.forEach((k, h) -> map.put(k, h.value()));
        return Collections.unmodifiableSet(map.entrySet());
    }

    @Override
    public Stream<T> stream() {
        return holders().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(find(id));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(find(entryKey.location()));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        bootstrap();
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        bootstrap();
        return List.copyOf(byId).stream();
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    private HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, HolderSet.Named::new);
    }

    @Override
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> perHolder = new IdentityHashMap<>();
        byId.forEach(h -> perHolder.put(h, new HashSet<>()));
        tags.values().forEach(set -> set.bind(List.of()));
        newTags.forEach((tag, holders) -> {
            getOrCreateTag(tag).bind(holders);
            for (Holder<T> holder : holders) {
                // Direct holders and holders from other registries stay in the tag's list but get
                // no tag here, unlike Minecraft, which throws IllegalStateException for them.
                if (holder instanceof Holder.Reference<T> ref && perHolder.containsKey(ref)) {
                    perHolder.get(ref).add(tag);
                }
            }
        });
        perHolder.forEach(Holder.Reference::bindTags);
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        MappedRegistry<T> registry = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
                return registry.getHolder(entryKey);
            }

            @Override
            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
                return registry.getTag(tag);
            }
        };
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + " (" + byKey.size() + ")]";
    }
}
