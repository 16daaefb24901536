// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager: loads structure templates from data/<ns>/structure/<path>.nbt (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class StructureTemplateManager {
    private final ResourceManager resourceManager;
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new ConcurrentHashMap<>();

    public StructureTemplateManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** The template, loaded once; empty when the file is missing or unreadable. */
    public Optional<StructureTemplate> get(ResourceLocation id) {
        return templates.computeIfAbsent(id, this::load);
    }

    /** The template, or a new empty one kept under the id. */
    public StructureTemplate getOrCreate(ResourceLocation id) {
        Optional<StructureTemplate> template = get(id);
        if (template.isPresent()) {
            return template.get();
        }
        StructureTemplate created = new StructureTemplate();
        templates.put(id, Optional.of(created));
        return created;
    }

    /**
     * Reads only from the resource manager and does not upgrade older data versions; Minecraft's
     * manager first looks in the world's generated structure folder and runs the data fixer.
     */
    private Optional<StructureTemplate> load(ResourceLocation id) {
        ResourceLocation path = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "structure/" + id.getPath() + ".nbt");
        Optional<Resource> resource = resourceManager.getResource(path);
        if (resource.isEmpty()) {
            return Optional.empty();
        }
        try (InputStream stream = resource.get().open()) {
            StructureTemplate template = new StructureTemplate();
            template.load(NbtIo.readCompressed(stream, NbtAccounter.unlimitedHeap()));
            return Optional.of(template);
        } catch (IOException | RuntimeException exception) {
            return Optional.empty();
        }
    }
}
