// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType: a particle kind without options (plain constant, written from the mod's calls).
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
}
