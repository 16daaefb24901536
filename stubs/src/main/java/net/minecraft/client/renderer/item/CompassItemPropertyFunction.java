// Stand-in for Minecraft's net.minecraft.client.renderer.item.CompassItemPropertyFunction: the needle angle towards a target, 0 = straight ahead, turning clockwise to 1 (plain, written from the mod's calls).
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class CompassItemPropertyFunction implements ClampedItemPropertyFunction {
    private final CompassTarget compassTarget;

    public CompassItemPropertyFunction(CompassTarget compassTarget) {
        this.compassTarget = compassTarget;
    }

    /** With no holder, no target, or a target in another dimension the needle spins with the game time. */
    @Override
    public float unclampedCall(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed) {
        if (entity == null) {
            return 0.0F;
        }
        ClientLevel clientLevel = level != null ? level : entity.level() instanceof ClientLevel own ? own : null;
        if (clientLevel == null) {
            return 0.0F;
        }
        GlobalPos target = compassTarget.getPos(clientLevel, stack, entity);
        if (target == null || target.dimension() != clientLevel.dimension()) {
            return (float) Math.floorMod(clientLevel.getGameTime() + seed, 40L) / 40.0F;
        }
        double dx = target.pos().getX() + 0.5D - entity.getX();
        double dz = target.pos().getZ() + 0.5D - entity.getZ();
        // Yaw convention: 0 faces +Z, 90 faces -X.
        double yawToTarget = Math.toDegrees(Math.atan2(-dx, dz));
        double turn = (yawToTarget - entity.getYRot()) / 360.0D;
        return (float) (turn - Math.floor(turn));
    }

    @FunctionalInterface
    public interface CompassTarget {
        @Nullable
        GlobalPos getPos(ClientLevel level, ItemStack stack, Entity entity);
    }
}
