// Stand-in for EMI's dev.emi.emi.api.recipe.handler.StandardRecipeHandler: skeleton, written from the mod's calls.
package dev.emi.emi.api.recipe.handler;

public interface StandardRecipeHandler {
}
