// Stand-in for Minecraft's net.minecraft.server.commands.ExecuteCommand: `execute in <dimension> run <command>`, the form the mod runs (plain, written from the callers).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.LiteralCommandNode;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;

public final class ExecuteCommand {
    private ExecuteCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralCommandNode<CommandSourceStack> execute = dispatcher.register(Commands.literal("execute").requires(s -> s.hasPermission(2)));
        // Only run and in exist here, while the game's execute also offers as, at, positioned, if,
        // unless and store.
        dispatcher.register(Commands.literal("execute")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("run").redirect(dispatcher.getRoot()))
                .then(Commands.literal("in")
                        .then(Commands.argument("dimension", DimensionArgument.dimension())
                                .redirect(execute, c -> c.getSource().withLevel(DimensionArgument.getDimension(c, "dimension"))))));
    }
}
