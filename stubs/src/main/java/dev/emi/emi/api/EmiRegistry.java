// Stand-in for EMI's dev.emi.emi.api.EmiRegistry: skeleton, written from the mod's calls.
package dev.emi.emi.api;

public class EmiRegistry {
}
