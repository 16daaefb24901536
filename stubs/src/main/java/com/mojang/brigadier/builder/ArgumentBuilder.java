// Stand-in for Mojang's brigadier com.mojang.brigadier.builder.ArgumentBuilder: builds a command node with children (plain, written from the callers).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.SingleRedirectModifier;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;
    private CommandNode<S> target;
    private SingleRedirectModifier<S> modifier;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    public T then(ArgumentBuilder<S, ?> argument) {
        return then(argument.build());
    }

    public T then(CommandNode<S> argument) {
        if (target != null) {
            throw new IllegalStateException("Cannot add children to a redirected node");
        }
        arguments.addChild(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T redirect(CommandNode<S> target) {
        return redirect(target, null);
    }

    /**
     * The modifier is stored as given here; brigadier passes it to forward wrapped as a
     * list-returning RedirectModifier, and this stub has neither fork nor forward.
     */
    public T redirect(CommandNode<S> target, SingleRedirectModifier<S> modifier) {
        if (!arguments.getChildren().isEmpty()) {
            throw new IllegalStateException("Cannot redirect a node with children");
        }
        this.target = target;
        this.modifier = modifier;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public CommandNode<S> getRedirect() {
        return target;
    }

    public SingleRedirectModifier<S> getRedirectModifier() {
        return modifier;
    }

    protected <N extends CommandNode<S>> N withChildren(N node) {
        List<CommandNode<S>> children = new ArrayList<>(arguments.getChildren());
        children.forEach(node::addChild);
        return node;
    }
}
