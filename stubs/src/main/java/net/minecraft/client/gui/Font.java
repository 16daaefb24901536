// Stand-in for Minecraft's net.minecraft.client.gui.Font: measures and wraps text with a fixed 6-pixel glyph width (plain, written from the mod's calls).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** Wraps at spaces so each line fits {@code maxWidth}; a single word wider than that is cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ", -1)) {
            while (word.length() > perLine) {
                if (!line.isEmpty()) {
                    lines.add(sequence(line.toString()));
                    line.setLength(0);
                }
                lines.add(sequence(word.substring(0, perLine)));
                word = word.substring(perLine);
            }
            if (!line.isEmpty() && line.length() + 1 + word.length() > perLine) {
                lines.add(sequence(line.toString()));
                line.setLength(0);
            }
            line.append(line.isEmpty() ? "" : " ").append(word);
        }
        if (!line.isEmpty() || lines.isEmpty()) {
            lines.add(sequence(line.toString()));
        }
        return lines;
    }

    private static FormattedCharSequence sequence(String text) {
        return () -> text;
    }
}
