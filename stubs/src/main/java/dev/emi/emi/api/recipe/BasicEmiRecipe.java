// Stand-in for EMI's dev.emi.emi.api.recipe.BasicEmiRecipe: skeleton, written from the mod's calls.
package dev.emi.emi.api.recipe;

public class BasicEmiRecipe {
}
