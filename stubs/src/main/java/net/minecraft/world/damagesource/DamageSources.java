// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: factory of common damage sources (plain, written from the mod's calls).
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource generic = new DamageSource(null);

    public DamageSource generic() {
        return generic;
    }

    public DamageSource playerAttack(net.minecraft.world.entity.player.Player player) {
        return new DamageSource(player);
    }
}
