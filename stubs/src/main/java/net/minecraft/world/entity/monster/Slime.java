// Stand-in for Minecraft's net.minecraft.world.entity.monster.Slime: the vanilla slime with its squish animation values (plain, written from the mod's calls).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {
    public float targetSquish;
    public float squish;
    public float oSquish;

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        this.squish += (this.targetSquish - this.squish) * 0.5F;
        this.oSquish = this.squish;
        super.tick();
        this.targetSquish *= 0.6F;
    }
}
