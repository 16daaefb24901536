// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipe: skeleton, written from the mod's calls.
package dev.emi.emi.api.recipe;

public class EmiRecipe {
}
