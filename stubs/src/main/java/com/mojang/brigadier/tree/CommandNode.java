// Stand-in for Mojang's brigadier com.mojang.brigadier.tree.CommandNode: a node of the command tree (plain, written from the callers).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.SingleRedirectModifier;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    @Nullable
    private final Command<S> command;
    private final Predicate<S> requirement;
    @Nullable
    private final CommandNode<S> redirect;
    @Nullable
    private final SingleRedirectModifier<S> modifier;

    protected CommandNode(@Nullable Command<S> command, Predicate<S> requirement, @Nullable CommandNode<S> redirect,
                          @Nullable SingleRedirectModifier<S> modifier) {
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
        this.modifier = modifier;
    }

    public abstract String getName();

    /** Reads this node's token from reader, putting an argument's value into arguments. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    @Nullable
    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    @Nullable
    public CommandNode<S> getRedirect() {
        return redirect;
    }

    @Nullable
    public SingleRedirectModifier<S> getRedirectModifier() {
        return modifier;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** A child with the same name is merged: its children join the existing node, its command replaces a missing one. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null && existing.getCommand() == null) {
            children.put(node.getName(), node);
            existing.getChildren().forEach(node::addChild);
        } else {
            node.getChildren().forEach(existing::addChild);
        }
    }
}
