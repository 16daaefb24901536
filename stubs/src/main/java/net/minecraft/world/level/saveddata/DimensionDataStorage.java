// Stand-in for Minecraft's net.minecraft.world.level.saveddata.DimensionDataStorage: a level's saved data by name, kept in memory and, given a folder, in gzip NBT files (plain, written from the mod's calls).
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import org.jetbrains.annotations.Nullable;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final HolderLookup.Provider registries;
    @Nullable
    private Path dataFolder;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    /** Files are read from and written to this folder from now on. */
    public void setDataFolder(@Nullable Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) {
            return (T) cached;
        }
        Path file = file(name);
        if (file == null || !Files.exists(file)) {
            return null;
        }
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            T data = factory.deserializer().apply(root.getCompound("data"), registries);
            cache.put(name, data);
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read saved data " + file, e);
        }
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty entry when a folder is set. */
    public void save() {
        cache.forEach((name, data) -> {
            Path file = file(name);
            if (file == null || !data.isDirty()) {
                return;
            }
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(file.getParent());
                NbtIo.writeCompressed(root, file);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not write saved data " + file, e);
            }
            data.setDirty(false);
        });
    }

    @Nullable
    private Path file(String name) {
        return dataFolder == null ? null : dataFolder.resolve(name + ".dat");
    }
}
