// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType: a registered kind of particle (plain constant, written from the mod's calls).
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
}
