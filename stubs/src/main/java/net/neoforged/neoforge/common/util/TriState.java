// Stand-in for NeoForge's net.neoforged.neoforge.common.util.TriState: true, false or default (plain, written from the mod's calls).
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}
