// Stand-in for Mojang's brigadier com.mojang.brigadier.tree.ArgumentCommandNode: a named, typed argument of a command (plain, written from the callers).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.SingleRedirectModifier;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement,
                               CommandNode<S> redirect, SingleRedirectModifier<S> modifier) {
        super(command, requirement, redirect, modifier);
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Here runtime errors become syntax errors and the cursor is rewound; brigadier's node
        // neither catches nor rewinds after type.parse.
        try {
            arguments.put(name, type.parse(reader));
        } catch (CommandSyntaxException | RuntimeException e) {
            reader.setCursor(start);
            throw e instanceof CommandSyntaxException c ? c : new CommandSyntaxException(String.valueOf(e.getMessage()));
        }
    }
}
