// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a one-line text field with cursor, typing and deleting (plain, written from the mod's calls).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps a text value capped at maxLength with one cursor, calls the responder after each change,
 * and draws either the value or the hint. Unlike Minecraft, it has no selection, clipboard or
 * word-by-word movement.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private boolean textShadow = true;
    private int textColor = 0xFFE0E0E0;
    @Nullable
    private Component hint;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        onValueChange();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextShadow(boolean textShadow) {
        this.textShadow = textShadow;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private boolean canConsumeInput() {
        return visible && active && isFocused();
    }

    /** Editing keys only (backspace, delete, arrows, home, end); letters arrive through charTyped. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    onValueChange();
                }
            }
            case 261 -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    onValueChange();
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < 32 || codePoint == 127 || value.length() >= maxLength) {
            return false;
        }
        value = value.substring(0, cursor) + codePoint + value.substring(cursor);
        cursor++;
        onValueChange();
        return true;
    }

    /** A click inside focuses the box and moves the cursor to the end; a click outside unfocuses it. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean inside = visible && isMouseOver(mouseX, mouseY);
        setFocused(inside && active);
        // In this stub a click puts the cursor at the end of the text. Minecraft moves it to the
        // clicked character.
        if (inside && active) {
            cursor = value.length();
        }
        return inside && active;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            guiGraphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        int textX = bordered ? getX() + 4 : getX();
        int textY = bordered ? getY() + (height - 8) / 2 : getY();
        if (value.isEmpty() && hint != null && !isFocused()) {
            guiGraphics.drawString(font, hint, textX, textY, 0xFF808080, textShadow);
        } else {
            // Draws the whole value with no cursor in this stub. Minecraft shows only the part
            // that fits and draws a blinking cursor.
            guiGraphics.drawString(font, value, textX, textY, textColor, textShadow);
        }
    }
}
