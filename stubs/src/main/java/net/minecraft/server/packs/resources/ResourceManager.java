// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: finds data files by id (plain, written from the callers).
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The file data/&lt;namespace&gt;/&lt;path&gt; of the topmost pack that has it. */
    Optional<Resource> getResource(ResourceLocation id);

    /** Files under data/&lt;namespace&gt;/&lt;directory&gt;/ of every namespace, by full id (e.g. gymgen:recipe/x.json). */
    Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter);
}
