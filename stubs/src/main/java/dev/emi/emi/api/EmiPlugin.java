// Stand-in for EMI's dev.emi.emi.api.EmiPlugin: a plugin that adds its content to EMI (plain, written from the mod's calls).
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
