// Stand-in for Minecraft's net.minecraft.network.chat.Component: chat text, literal or translatable, with styled siblings (plain, written from the callers).
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The plain text of this component and its siblings; a translatable shows its key and arguments. */
    String getString();

    MutableComponent copy();
}
