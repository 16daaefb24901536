// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: vanilla particle kinds, registered under minecraft: (plain constants, written from the mod's calls).
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal");
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType PORTAL = register("portal");
    public static final SimpleParticleType POOF = register("poof");
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType EXPLOSION = register("explosion");
    public static final SimpleParticleType DRAGON_BREATH = register("dragon_breath");
    public static final SimpleParticleType CLOUD = register("cloud");

    private ParticleTypes() {
    }

    private static SimpleParticleType register(String name) {
        // No override-limiter flag is passed; Minecraft's ParticleTypes gives each registration
        // that flag, which SimpleParticleType in this stub does not carry.
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), new SimpleParticleType());
    }
}
