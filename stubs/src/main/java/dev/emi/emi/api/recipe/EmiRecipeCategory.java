// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipeCategory: skeleton, written from the mod's calls.
package dev.emi.emi.api.recipe;

public class EmiRecipeCategory {
}
