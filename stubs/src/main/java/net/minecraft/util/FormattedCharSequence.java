// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: a line of text ready for drawing (plain, written from the mod's calls).
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The plain characters of this line. */
    String text();
}
