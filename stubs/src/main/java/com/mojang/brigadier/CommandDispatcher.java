// Stand-in for Mojang's brigadier com.mojang.brigadier.CommandDispatcher: the command tree, parsing and running command lines (plain, written from the callers).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses input from the root (literals tried before arguments, backtracking on failure) and runs its command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source, root);
    }

    private int execute(StringReader reader, S source, CommandNode<S> start) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = parseChildren(start, reader, source, arguments);
        CommandContext<S> context = new CommandContext<>(source, arguments);
        if (reader.canRead()) {
            SingleRedirectModifier<S> modifier = node.getRedirectModifier();
            reader.skip();
            return execute(reader, modifier == null ? source : modifier.apply(context), node.getRedirect());
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
        }
        return node.getCommand().run(context);
    }

    /** Reads one child of node and what follows it; returns the last node read (a redirecting node stops early). */
    private CommandNode<S> parseChildren(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        // Brigadier considers only the literal child whose name equals the next word, or else only
        // the argument children, and ranks every parse it gets; this stub tries each usable
        // literal and then each argument in turn, taking the first whose whole remaining parse
        // succeeds and backtracking past any that fail.
        List<CommandNode<S>> candidates = new ArrayList<>();
        node.getChildren().stream().filter(c -> c instanceof LiteralCommandNode).forEach(candidates::add);
        node.getChildren().stream().filter(c -> c instanceof ArgumentCommandNode).forEach(candidates::add);
        CommandSyntaxException failure = null;
        boolean deepFailure = false;
        int start = reader.getCursor();
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) {
                continue;
            }
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            boolean read = false;
            try {
                child.parse(reader, childArguments);
                read = true;
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data: "
                            + reader.getRemaining());
                }
                CommandNode<S> last = child;
                if (reader.canRead() && child.getRedirect() == null) {
                    reader.skip();
                    last = parseChildren(child, reader, source, childArguments);
                }
                arguments.clear();
                arguments.putAll(childArguments);
                return last;
            } catch (CommandSyntaxException e) {
                boolean relevant = read || child instanceof ArgumentCommandNode; // a mismatching literal is no error
                if (relevant && (failure == null || read && !deepFailure)) {
                    failure = e;
                    deepFailure = read;
                }
                reader.setCursor(start);
            }
        }
        throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command at position " + start
                + ": " + reader.getString());
    }
}
