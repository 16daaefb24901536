// Stand-in for EMI's dev.emi.emi.api.EmiRegistry: keeps the categories, workstations, recipes, index stacks, recipe handlers and exclusion areas plugins add (plain, written from the mod's calls).
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.handler.StandardRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.Bounds;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * A concrete class that only stores what plugins add and hands it back through getters, unlike
 * EMI, where EmiRegistry is an interface that EMI implements itself and plugins only add to it.
 */
public class EmiRegistry {
    private final RecipeManager recipeManager;
    private final List<EmiRecipeCategory> categories = new ArrayList<>();
    private final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new LinkedHashMap<>();
    private final List<EmiRecipe> recipes = new ArrayList<>();
    private final List<EmiStack> emiStacks = new ArrayList<>();
    private final Map<MenuType<?>, List<StandardRecipeHandler<?>>> recipeHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, List<EmiExclusionArea<?>>> exclusionAreas = new LinkedHashMap<>();

    /** The index starts with one stack per registered item, as EMI builds it before plugins run. */
    public EmiRegistry(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
        BuiltInRegistries.ITEM.stream().map(EmiStack::of).filter(stack -> !stack.isEmpty()).forEach(emiStacks::add);
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public void addCategory(EmiRecipeCategory category) {
        categories.add(category);
    }

    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
        workstations.computeIfAbsent(category, key -> new ArrayList<>()).add(workstation);
    }

    public void addRecipe(EmiRecipe recipe) {
        recipes.add(recipe);
    }

    public void addEmiStack(EmiStack stack) {
        emiStacks.add(stack);
    }

    public void removeEmiStacks(Predicate<EmiStack> predicate) {
        emiStacks.removeIf(predicate);
    }

    public <T extends AbstractContainerMenu> void addRecipeHandler(MenuType<T> type, StandardRecipeHandler<T> handler) {
        recipeHandlers.computeIfAbsent(type, key -> new ArrayList<>()).add(handler);
    }

    public <T extends Screen> void addExclusionArea(Class<T> clazz, EmiExclusionArea<T> area) {
        exclusionAreas.computeIfAbsent(clazz, key -> new ArrayList<>()).add(area);
    }

    public List<EmiRecipeCategory> getCategories() {
        return categories;
    }

    public List<EmiIngredient> getWorkstations(EmiRecipeCategory category) {
        return workstations.getOrDefault(category, List.of());
    }

    public List<EmiRecipe> getRecipes() {
        return recipes;
    }

    public List<StandardRecipeHandler<?>> getRecipeHandlers(MenuType<?> type) {
        return recipeHandlers.getOrDefault(type, List.of());
    }

    /** The rectangles every area registered for the screen's class (or a superclass) reports for it now. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Bounds> getExclusionAreas(Screen screen) {
        List<Bounds> bounds = new ArrayList<>();
        Consumer<Bounds> consumer = bounds::add;
        exclusionAreas.forEach((clazz, areas) -> {
            if (clazz.isInstance(screen)) {
                areas.forEach(area -> ((EmiExclusionArea) area).addExclusionArea(screen, consumer));
            }
        });
        return bounds;
    }
}
