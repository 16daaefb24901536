// Stand-in for EMI's dev.emi.emi.api.stack.EmiIngredient: skeleton, written from the mod's calls.
package dev.emi.emi.api.stack;

public class EmiIngredient {
}
