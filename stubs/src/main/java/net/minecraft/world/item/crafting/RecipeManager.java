// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager: the loaded recipes, by type and by id (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);

    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    /** Replaces all recipes with those decoded from the given JSON files (id = file id); broken files are skipped. */
    public void apply(Map<ResourceLocation, JsonElement> files) {
        byId.clear();
        files.forEach((id, json) -> {
            try {
                JsonObject object = json.getAsJsonObject();
                ResourceLocation typeId = ResourceLocation.parse(object.get("type").getAsString());
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getOptional(typeId)
                        .orElseThrow(() -> new IllegalArgumentException("Unknown recipe serializer " + typeId));
                // Decoded with plain JsonOps where Minecraft uses registry-aware ops, and NeoForge
                // load conditions in the file are not checked.
                Recipe<?> recipe = serializer.codec().codec().parse(JsonOps.INSTANCE, object).getOrThrow();
                byId.put(id, new RecipeHolder<>(id, recipe));
            } catch (RuntimeException exception) {
                LOGGER.error("Skipping recipe {}: {}", id, exception.getMessage());
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> recipes = new ArrayList<>();
        for (RecipeHolder<?> holder : byId.values()) {
            if (holder.value().getType() == type) {
                recipes.add((RecipeHolder<T>) holder);
            }
        }
        return recipes;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getAllRecipesFor(type).stream().filter(holder -> holder.value().matches(input, level)).findFirst();
    }
}
