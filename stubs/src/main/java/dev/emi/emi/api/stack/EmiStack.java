// Stand-in for EMI's dev.emi.emi.api.stack.EmiStack: skeleton, written from the mod's calls.
package dev.emi.emi.api.stack;

public class EmiStack {
}
