// Stand-in for EMI's dev.emi.emi.api.EmiPlugin: skeleton, written from the mod's calls.
package dev.emi.emi.api;

public interface EmiPlugin {
}
