// Stand-in for Mojang's brigadier com.mojang.brigadier.SingleRedirectModifier: changes the source when a command redirects (plain, written from the callers).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface SingleRedirectModifier<S> {
    S apply(CommandContext<S> context) throws CommandSyntaxException;
}
