// Stand-in for Mojang's brigadier com.mojang.brigadier.arguments.ArgumentType: parses one argument from command text (plain, written from the callers).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
