// Stand-in for RCT's trainer entity and its `rctmod trainer summon_persistent <trainer> <x> <y> <z> <nbt>` command.
package com.gitlab.srcmc.rctmod.world.entities;

import com.gitlab.srcmc.rctmod.api.RCTMod;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class TrainerMob extends Mob {
    public static final EntityType<TrainerMob> TYPE = EntityType.Builder.<TrainerMob>of(TrainerMob::new, MobCategory.MISC).sized(0.6F, 1.95F).build("trainer");
    private String trainerId = "";

    public TrainerMob(EntityType<? extends TrainerMob> type, Level level) {
        super(type, level);
    }

    public String getTrainerId() {
        return trainerId;
    }

    public static void registerCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("rctmod").requires(s -> s.hasPermission(2))
                .then(Commands.literal("trainer").then(Commands.literal("summon_persistent")
                        .then(Commands.argument("trainer", StringArgumentType.word())
                                .then(Commands.argument("x", IntegerArgumentType.integer())
                                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                                        .then(Commands.argument("nbt", StringArgumentType.greedyString())
                                                                .executes(c -> summon(c, TagParser.parseTag(StringArgumentType.getString(c, "nbt"))))))))))));
    }

    /** Spawns a persistent trainer of a known id at the block position, its saved data merged with the given NBT (Tags, ...). */
    private static int summon(CommandContext<CommandSourceStack> c, CompoundTag extra) throws CommandSyntaxException {
        String trainerId = StringArgumentType.getString(c, "trainer");
        if (!RCTMod.getInstance().getTrainerManager().getTrainerIds().contains(trainerId)) {
            c.getSource().sendFailure(Component.literal("Unknown trainer: " + trainerId));
            return 0;
        }
        TrainerMob mob = new TrainerMob(TYPE, c.getSource().getLevel());
        mob.trainerId = trainerId;
        mob.setPos(IntegerArgumentType.getInteger(c, "x") + 0.5D, IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z") + 0.5D);
        mob.setPersistenceRequired();
        mob.load(mob.saveWithoutId(new CompoundTag()).merge(extra));
        return c.getSource().getLevel().addFreshEntity(mob) ? 1 : 0;
    }
}
