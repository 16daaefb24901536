// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions: what a particle spawn carries (plain constant data, written from the mod's calls).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
